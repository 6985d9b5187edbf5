package androidx.databinding;

/**
 * The data-binding component that data binding generates for the application module: this module
 * binds no instance adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}

package app.ui.main.handlers;

import net.garrator.tvapp.gts.ui.main.MainActivity;

/**
 * Marks the main activity ready, then lets it continue if nothing else is pending.
 */
public final class MainReadyTask implements Runnable {
    public final MainActivity activity;

    public MainReadyTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Must be set before openWebViewWithDeepLink so that call sees the started state.
        activity.setStarted(true);
        activity.openWebViewWithDeepLink();
    }
}

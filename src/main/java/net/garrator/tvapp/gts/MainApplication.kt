/*
 * Starts Koin dependency injection when the app process is created, registering the data, network
 * and view model modules.
 */
package net.garrator.tvapp.gts

import android.app.Application
import app.tv.shared.core.di.DataModule
import app.tv.shared.core.di.NetworkModule
import app.tv.shared.core.di.ViewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Makes this Application the Android context that module definitions can resolve.
            androidContext(this@MainApplication)
            modules(DataModule)
            modules(NetworkModule)
            modules(ViewModelModule)
        }
    }
}

/*
 * Declares PlayerViewModel and WebViewViewModel as Koin view models, each built with one
 * dependency resolved by get().
 */
package app.tv.shared.core.di

import app.player.async.PlayerViewModel
import app.ui.webview.tasks.WebViewViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val ViewModelModule = module {
    viewModel { PlayerViewModel(get()) }
    viewModel { WebViewViewModel(get()) }
}

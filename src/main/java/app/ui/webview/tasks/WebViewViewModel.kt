/*
 * Exposes a read-only flow of an API result, starting as an empty result, for a web view screen to
 * observe.
 */
package app.ui.webview.tasks

import network.api.ApiResult
import player.repository.PlayerRepositoryHelper
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

class WebViewViewModel(webViewRepository: PlayerRepositoryHelper) : ViewModel() {

    private var mutableState = MutableStateFlow<ApiResult<Any>>(ApiResult.Empty())
    /**
     * Only this class can publish results; observers get the flow through this read-only view.
     */
    val state: StateFlow<ApiResult<Any>> = mutableState

    init {
        Timber.i("init WebViewViewModel")
    }
}

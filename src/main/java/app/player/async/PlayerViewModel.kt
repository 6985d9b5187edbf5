package app.player.async

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.model.PlayLogError
import net.garrator.tvapp.gts.model.PlayLogParams
import net.garrator.tvapp.gts.model.Video
import net.garrator.tvapp.gts.network.model.ListResponse
import network.api.ApiResult
import player.repository.PlayerRepository
import timber.log.Timber

class PlayerViewModel(val repository: PlayerRepository): ViewModel() {
    /**
     * Kept so the next episodes fetch can cancel the previous one; null before the first.
     */
    var episodesJob: Job? = null
    var videoJob: Job? = null

    /**
     * Starts as Empty. Jobs write here directly; readers use the read-only episodes view.
     */
    val episodesState = MutableStateFlow<ApiResult<ListResponse<Episode>>>(ApiResult.Empty())
    val episodes: StateFlow<ApiResult<ListResponse<Episode>>> get() = episodesState

    val videoState = MutableStateFlow<ApiResult<Video>>(ApiResult.Empty())
    val playerState: StateFlow<ApiResult<Video>> get() = videoState

    /**
     * Cancels a video fetch still running and resets the state to Empty, so a collector that starts
     * now sees only this episode's result.
     */
    fun fetchVideo(episodeId: Int) {
        videoJob?.cancel()
        videoState.value = ApiResult.Empty()
        videoJob = viewModelScope.launch { GetVideoJob(this@PlayerViewModel, episodeId)() }
    }

    /**
     * Not cancelled with the screen: the final log is sent while the player closes.
     */
    fun sendPlayLog(playLogId: Int, params: PlayLogParams, onError: (PlayLogError) -> Unit) {
        viewModelScope.launch(NonCancellable) { PatchPlayLogJob(this@PlayerViewModel, playLogId, params, onError)() }
    }

    init {
        Timber.i("init PlayerViewModel")
    }
}

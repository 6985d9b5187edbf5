package app.player.async

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.model.Video
import net.garrator.tvapp.gts.network.model.ListResponse
import network.api.ApiResult
import player.repository.PlayerRepository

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
    val video: StateFlow<ApiResult<Video>> get() = videoState

    init {
        s.a.a.a_4.a("init PlayerViewModel")
    }
}

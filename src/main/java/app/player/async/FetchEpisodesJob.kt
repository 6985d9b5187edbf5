/*
 * Starts a fresh episode-list fetch for one series, then feeds the view model's episodes flow to
 * FetchEpisodesCollector.
 */
package app.player.async

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.garrator.tvapp.gts.ui.player.PlayerActivity
import network.api.ApiResult

class FetchEpisodesJob(
    private val activity: PlayerActivity,
    private val seriesId: Int,
) {
    suspend operator fun invoke() {
        activity.viewModel.apply {
            if (episodesJob != null && !episodesJob!!.isCancelled) {
                episodesJob!!.cancel()
            }
            // The reset comes before the launch, so a new collector does not replay an earlier
            // series' list. StateFlow hands a new collector the current value first.
            episodesState.value = ApiResult.Empty()

            episodesJob = viewModelScope.launch {
                GetEpisodesJob(this@apply, seriesId)()
            }

            // StateFlow collection never completes; it ends only when the coroutine is cancelled.
            episodes.collect(FetchEpisodesCollector(activity))
        }
    }
}

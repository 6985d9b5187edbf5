/*
 * Applies each episode-list result from the view model to the player screen. A success stores the
 * list on the activity and, when an episode id is already set, starts that episode's video fetch.
 * An error logs, shows a toast and hides the buffering view.
 */
package app.player.async

import kotlinx.coroutines.flow.FlowCollector
import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.network.model.ListResponse
import net.garrator.tvapp.gts.ui.player.PlayerActivity
import network.api.ApiResult
import app.util.CommonUtils
import timber.log.Timber

class FetchEpisodesCollector(
    private val activity: PlayerActivity,
) : FlowCollector<ApiResult<ListResponse<Episode>>> {
    override suspend fun emit(value: ApiResult<ListResponse<Episode>>) {
        // Empty is the reset value FetchEpisodesJob writes before each fetch, so it changes
        // nothing here.
        when (value) {
            is ApiResult.Success -> {
                // A success with null data is ignored, and the activity keeps its previous list.
                value.data?.let {
                    activity.episodes = it
                    activity.episodeId?.let {
                        activity.fetchVideo(it.toInt(), false)
                    }
                }
            }
            is ApiResult.Error -> {
                Timber.e("fetchEpisodes error: ${value.message}")
                CommonUtils.showToast(
                    activity,
                    "\uc77c\uc2dc\uc801\uc778 \uc624\ub958\ub85c \uc7ac\uc0dd\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694."
                )
                activity.bufferingView.hide()
            }
            is ApiResult.Empty -> {}
        }
    }
}

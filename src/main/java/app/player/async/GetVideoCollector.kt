/*
 * Copies each video result from the repository into the view model's video state, where the player
 * observes it.
 */
package app.player.async

import kotlinx.coroutines.flow.FlowCollector
import net.garrator.tvapp.gts.model.Video
import network.api.ApiResult

class GetVideoCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<ApiResult<Video>> {
    override suspend fun emit(value: ApiResult<Video>) {
        viewModel.videoState.value = value
    }
}

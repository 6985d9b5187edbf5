/*
 * Fetches one episode's video and routes its results, or a failure caught upstream, into the video
 * state.
 */
package app.player.async

import kotlinx.coroutines.flow.catch

class GetVideoJob(private val viewModel: PlayerViewModel, private val episodeId: Int) {

    suspend operator fun invoke() {
        viewModel.repository.getVideo(episodeId)
            .catch { GetVideoErrorHandler(viewModel)(it) }
            .collect (GetVideoCollector(viewModel))
    }
}

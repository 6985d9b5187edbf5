/*
 * Publishes a failure of the video flow as an Error state. A null message becomes "null".
 */
package app.player.async

import network.api.ApiResult

class GetVideoErrorHandler(private val viewModel: PlayerViewModel) {
    suspend operator fun invoke(it: Throwable) {
        viewModel.videoState.value = ApiResult.Error(it.message.toString())
    }
}

/*
 * Publishes a failure of the episode-list flow as an Error state.
 */
package app.player.async

import network.api.ApiResult

class GetEpisodesErrorHandler(private val viewModel: PlayerViewModel) {
    suspend operator fun invoke(it: Throwable) {
        // A null message becomes the text "null".
        viewModel.episodesState.value = ApiResult.Error(it.message.toString())
    }
}

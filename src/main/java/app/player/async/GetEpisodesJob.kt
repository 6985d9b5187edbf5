/*
 * Fetches up to 1000 episodes for one item and routes results and failures into the episodes
 * state.
 */
package app.player.async

import kotlinx.coroutines.flow.catch

class GetEpisodesJob(private val viewModel: PlayerViewModel, private val itemId: Int) {
    suspend operator fun invoke() {
        viewModel.repository.getEpisodes(itemId, null, 1000, null, null, null)
            .catch { GetEpisodesErrorHandler(viewModel)(it) }
            .collect (GetEpisodesCollector(viewModel))
    }
}

/*
 * Forwards each episode-list result from the repository into the view model's episodes state,
 * where FetchEpisodesCollector reads it.
 */
package app.player.async

import kotlinx.coroutines.flow.FlowCollector
import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.network.model.ListResponse
import network.api.ApiResult

class GetEpisodesCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<ApiResult<ListResponse<Episode>>> {
    override suspend fun emit(value: ApiResult<ListResponse<Episode>>) {
        viewModel.episodesState.value = value
    }
}

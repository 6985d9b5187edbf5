/*
 * Sends a play-log update for one log id and collects the resulting flow while discarding its
 * values. Failures reach the caller only through the onResult callback.
 */
package app.player.async

import net.garrator.tvapp.gts.model.PlayLogError
import net.garrator.tvapp.gts.model.PlayLogParams
import player.repository.patchPlayLog

class PatchPlayLogJob(
    private val viewModel: PlayerViewModel,
    private val logId: Int,
    private val params: PlayLogParams,
    private val onResult: (t: PlayLogError) -> Unit
) {
    suspend operator fun invoke() {
        viewModel.repository.patchPlayLog(logId, params, onFailure = onResult)
            .collect {  }
    }
}

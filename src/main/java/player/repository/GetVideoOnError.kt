/*
 * Invokes the optional error callback on the main dispatcher; a null callback does nothing.
 */
package player.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getVideoOnError(
    onError: (() -> Unit)?
) {
    if (onError != null) {
        withContext(Dispatchers.Main) {
            onError()
        }
    }
}

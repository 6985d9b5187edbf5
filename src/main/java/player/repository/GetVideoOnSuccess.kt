/*
 * Invokes the optional success callback on the main dispatcher; a null callback does nothing.
 */
package player.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getVideoOnSuccess(
    onSuccess: (() -> Unit)?
) {
    if (onSuccess != null) {
        withContext(Dispatchers.Main) {
            onSuccess()
        }
    }
}

/*
 * Declares a bodiless class whose constructor takes an ApiClientHolder without storing it.
 */
package player.repository

import network.api.ApiClientHolder

@Suppress("unused")
class PlayerRepositoryHelper(garratorApiClient: ApiClientHolder)

package player.repository

import network.api.ApiClientHolder

/**
 * Exposes the given holder as apiClient, which patchPlayLog uses for its request.
 */
class PlayerRepository(garratorApiClient: ApiClientHolder) {
    val apiClient = garratorApiClient
}

/*
 * Holds the RemoteApi service that PlayerRepository sends its requests through.
 */
package network.api

class ApiClientHolder(
    val apiService: RemoteApi,
)

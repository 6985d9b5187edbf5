/*
 * Carries a call's outcome: Success holds data, Error a message, Empty neither.
 */
package network.api

sealed class ApiResult<T>(
    val data: T? = null,
    val message: String? = null,
) {
    class Success<T>(data: T) : ApiResult<T>(data = data)
    class Error<T>(message: String) : ApiResult<T>(message = message)
    class Empty<T> : ApiResult<T>()
}

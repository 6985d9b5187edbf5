/*
 * Builds a cold flow that sends a play-log update through the repository's API client and wraps
 * the reply as an ApiResult. A successful reply becomes Success, and any other outcome becomes
 * Error with the error body text or the exception message. The onEach stage then routes each
 * emission to the matching main-dispatcher callback helper.
 */
package player.repository

import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import java.io.IOException
import network.api.ApiResult
import net.garrator.tvapp.gts.model.PlayLogError
import net.garrator.tvapp.gts.model.PlayLogParams

/**
 * Emits one ApiResult. onSuccess runs once a Success is emitted, onError once an Error is.
 */
internal fun PlayerRepository.patchPlayLog(
    logId: Int,
    playLogParams: PlayLogParams,
    onSuccess: (() -> Unit)? = null,
    onError: (() -> Unit)? = null,
    onFailure: ((PlayLogError) -> Unit)? = null
) = flow<ApiResult<Unit>> {
    try {
        val response = apiClient.apiService.updatePlayLog(logId, playLogParams)

        if (response.isSuccessful) {
            // A null body still counts as Success, carrying Unit instead; an empty 204 reply is
            // one example.
            emit(ApiResult.Success(response.body() ?: Unit))
        } else {
            try {
                // A null error body makes !! throw, which the outer catch turns into an Error.
                val errorData = response.errorBody()!!.string()
                val errorAdapter = Moshi.Builder().build().adapter(PlayLogError::class.java)
                val error = errorAdapter.fromJson(errorData)

                // onFailure runs on Main before the Error is emitted, and only when the body
                // parses to a non-null PlayLogError.
                if (error != null && onFailure != null) {
                    withContext(Dispatchers.Main) {
                        onFailure.invoke(error)
                    }
                }
                emit(ApiResult.Error(errorData))
            } catch (e: IOException) {
                // An IOException here is printed and emitted as an Error.
                e.printStackTrace()
                emit(ApiResult.Error(e.message ?: ""))
            }
        }
    } catch (e: Exception) {
        emit(ApiResult.Error(e.message ?: ""))
    }
}.onEach { if (it is ApiResult.Success) patchPlayLogOnSuccess(onSuccess) else patchPlayLogOnError(onError) }

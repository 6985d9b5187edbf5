/*
 * Turns RemoteApi calls into cold Flows of ApiResult, each emitting at most one value per
 * collection. Success carries the response body, HTTP failures carry the error body text, and
 * thrown exceptions carry their message. getEpisodes also runs optional start and completion
 * callbacks on the main thread around collection.
 */
package player.repository

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import net.garrator.tvapp.gts.model.Video
import net.garrator.tvapp.gts.network.model.ListResponse
import net.garrator.tvapp.gts.model.Episode
import network.api.ApiClientHolder
import network.api.ApiResult
import timber.log.Timber

class PlayerRepository(garratorApiClient: ApiClientHolder) {
    val apiClient = garratorApiClient

    fun getEpisodes(
        itemId: Int,
        latest: Int?,
        limit: Int?,
        offset: Int?,
        onStart: (() -> Unit)?,
        onComplete: (() -> Unit)?
    ): Flow<ApiResult<ListResponse<Episode>>> = flow {
        try {
            val response =
                apiClient.apiService.getEpisodes(itemId, latest, limit, offset)
            if (response.isSuccessful) {
                // A null body ends the flow without emitting, so a collector may receive no result
                // at all.
                emit(ApiResult.Success(response.body() ?: return@flow))
            } else {
                try {
                    // A null error body throws here, and the outer catch turns that into an Error.
                    emit(ApiResult.Error(response.errorBody()!!.string()))
                } catch (e: IOException) {
                    // A failed read of the error body emits its message as an Error.
                    e.printStackTrace()
                    emit(ApiResult.Error(e.message ?: ""))
                }
            }
        } catch (e: Exception) {
            // Exceptions from the call land here; a missing message yields an Error with an empty
            // string.
            emit(ApiResult.Error(e.message ?: ""))
        }
    }.onStart {
        runOnMain(onStart)
    }.onCompletion {
        // onCompletion runs on success, failure or cancellation, so onComplete fires once however
        // collection ends.
        runOnMain(onComplete)
    }

    fun getVideo(episodeId: Int): Flow<ApiResult<Video>> = flow {
        try {
            val response = apiClient.apiService.getVideo(episodeId)
            if (response.isSuccessful) {
                emit(ApiResult.Success(response.body() ?: return@flow))
            } else {
                try {
                    emit(ApiResult.Error(response.errorBody()!!.string()))
                } catch (e: IOException) {
                    e.printStackTrace()
                    emit(ApiResult.Error(e.message ?: ""))
                }
            }
        } catch (e: Exception) {

            Timber.d("start getVideo error1 = ${e.message ?: "faaalse"}")
            emit(ApiResult.Error(e.message ?: ""))
        }
    }

    // Runs the callback, if any, on the main thread
    private suspend inline fun runOnMain(noinline callback: (() -> Unit)?) {
        // A null callback skips the switch to the main dispatcher entirely.
        callback?.apply {
            withContext(Dispatchers.Main) {
                this@apply()
            }
        }
    }
}

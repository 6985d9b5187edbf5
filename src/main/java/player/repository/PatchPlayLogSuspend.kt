package player.repository

import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import java.io.IOException
import network.api.ApiResult
import net.garrator.tvapp.gts.model.PlayLogError
import net.garrator.tvapp.gts.model.PlayLogParams

/**
 * Emits at most one ApiResult. onStart calls onSuccess before the request is sent, and
 * onCompletion calls onError on every completion, success included.
 */
internal fun PlayerRepository.patchPlayLog(
    logId: Int,
    playLogParams: PlayLogParams,
    onSuccess: (() -> Unit)? = null,
    onError: (() -> Unit)? = null,
    onFailure: ((PlayLogError) -> Unit)? = null
) = flow<ApiResult<Unit>> {
    val result = try {
        val response = apiClient.apiService.updatePlayLog(logId, playLogParams)

        if (response.isSuccessful) {
            response.body()?.let { emit(ApiResult.Success(it)) }
        } else {
            try {
                val errorData = response.errorBody()!!.string()
                val errorAdapter = Moshi.Builder().build().adapter(PlayLogError::class.java)
                val error = errorAdapter.fromJson(errorData)

                // onFailure runs on Main only when the body parses as PlayLogError; the raw body
                // text is emitted either way.
                if (error != null && onFailure != null) {
                    withContext(Dispatchers.Main) {
                        onFailure.invoke(error)
                    }
                }
                emit(ApiResult.Error(errorData))
            } catch (e: IOException) {
                // An IOException here is only printed, so nothing is emitted.
                e.printStackTrace()
            }
        }
    } catch (e: Exception) {
        emit(ApiResult.Error(e.message ?: ""))
    }
    // A successful response without a body ends the flow with a NullPointerException
    result as Unit
}.onStart { patchPlayLogOnSuccess(onSuccess) }.onCompletion { patchPlayLogOnError(onError) }

/*
 * Adds fixed client headers and optional auth headers to each outgoing OkHttp request, then
 * forwards it down the chain. The token lives in the companion, so one value serves all instances,
 * while accessKey is set per instance.
 */
package network.api

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class HeaderInterceptor : Interceptor {

    var accessKey: String? = null

    companion object {
        var token: String? = null
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val modelName = Build.MODEL
        val originalRequest = chain.request()

        val headerBuilder = originalRequest.headers.newBuilder()
        headerBuilder.add("STREAMHUB", "TeJava")

        val userAgent = "STREAMHUB_ANDROID_TV/2.1.10/$modelName"
        headerBuilder.add("User-Agent", userAgent)

        // Authorization 세팅
        token?.let { token ->
            val authorization = "Token $token"
            headerBuilder.add("Authorization", authorization)
        }

        // Headers are appended with add, so a same-named header already on the request stays
        // alongside the new one.
        accessKey?.let { accessKey ->
            headerBuilder.add("user-access-key", accessKey)
        }

        var resultRequest = originalRequest.newBuilder().headers(headerBuilder.build()).build()
        Timber.d(resultRequest.toString())
        return chain.proceed(resultRequest)
    }

}

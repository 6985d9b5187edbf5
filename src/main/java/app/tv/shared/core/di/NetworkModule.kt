/*
 * Builds the network graph as Koin singletons. The one HeaderInterceptor goes into a single
 * OkHttpClient, which Retrofit uses with a Moshi converter against BuildConfig.API_BASE_URL. The
 * resulting RemoteApi is wrapped in ApiClientHolder.
 */
package app.tv.shared.core.di

import net.garrator.tvapp.gts.BuildConfig
import network.api.ApiClientHolder
import network.api.HeaderInterceptor
import network.api.RemoteApi
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * One HeaderInterceptor serves the API client and whoever injects it (WebViewActivity sets its
 * access key).
 */
val NetworkModule = module {
    single { HeaderInterceptor() }
    // get<HeaderInterceptor>() resolves the same singleton that callers inject. A key set on the
    // injected instance therefore shows up on every API request, which NetworkTest checks on a
    // PATCH.
    single { OkHttpClient.Builder().addInterceptor(get<HeaderInterceptor>()).build() }
    single {
        Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .client(get())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
    single { get<Retrofit>().create(RemoteApi::class.java) }
    single { ApiClientHolder(get()) }
}

package net.garrator.tvapp.gts

import android.os.Looper
import network.api.HeaderInterceptor
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStubServer

/** Starts the API stand-in for each test; afterwards stops it and the app's Koin, and forgets the token. */
class StubServerRule : ExternalResource() {
    lateinit var server: ApiStubServer

    override fun before() {
        server = ApiStubServer().start()
    }

    override fun after() {
        server.stop()
        stopKoin()
        // The token is read and written on the class rather than on an instance, so without this
        // line it would carry into the next test.
        HeaderInterceptor.token = null
    }

    fun requests(method: String) = server.exchanges.filter { it.method == method }
}

/** Runs the main looper until the app's background work makes the condition true. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

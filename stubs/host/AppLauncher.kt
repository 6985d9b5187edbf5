/*
 * Starts the app under Robolectric, its Android host here, as a TV's launcher would: from
 * MainActivity, or from SchemeActivity when the setting launch.uri holds a deep link. The API
 * stand-in (stubs/api) runs beside it. It does the host's part only: it starts each activity the
 * app asks for and prints what the screens hold. Run by the README's start command; not a test.
 */
package stubs.host

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import net.garrator.tvapp.gts.SchemeActivity
import net.garrator.tvapp.gts.ui.main.MainActivity
import net.garrator.tvapp.gts.ui.player.PlayerActivity
import net.garrator.tvapp.gts.ui.webview.WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    private val application get() = RuntimeEnvironment.getApplication()

    @Test
    fun launch() {
        val stub = ApiStubServer().start()
        val uri = System.getProperty("launch.uri").orEmpty()
        var intent: Intent? = if (uri.isEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, MainActivity::class.java)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(application, SchemeActivity::class.java)
        }
        while (intent != null) {
            intent = show(intent)
        }
        stub.stop()
        stopKoin()
    }

    /** Starts the activity, prints its screen, and returns what it starts next, if anything. */
    @Suppress("UNCHECKED_CAST")
    private fun show(intent: Intent): Intent? {
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("launcher: shown ${type.simpleName} ${intent.extras?.let { extras -> extras.keySet().associateWith { extras.get(it) } }.orEmpty()}")
        if (activity is WebViewActivity) {
            println("launcher: page ${shadowOf(activity.mWebView).lastLoadedUrl}")
            println("launcher: splash ${if (activity.splashView.visibility == View.VISIBLE) "shown" else "hidden"}")
        }
        for (step in 1..100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            if (activity is PlayerActivity && activity.player != null) {
                val item = activity.player!!.currentMediaItem?.playbackProperties
                println("launcher: playing ${activity.itemTitleView.text} / ${activity.episodeTitleView.text} from ${item?.uri}")
                return null
            }
            val started = generateSequence { shadowOf(application).nextStartedActivity }.toList()
            // A stacked start (TaskStackBuilder) shows its top activity; the others wait beneath it.
            started.drop(1).forEach { println("launcher: stacked beneath ${it.component?.shortClassName}") }
            // Unlike Android, which pauses and stops an activity once a new one covers it, this
            // host leaves the current activity resumed and never returns to it.
            if (started.isNotEmpty()) return started.first()
            // When an activity finishes, this host ends the run, whereas Android would show the
            // activity beneath it, or the launcher.
            if (activity.isFinishing) {
                println("launcher: ${type.simpleName} finished ${shadowOf(activity).resultIntent?.extras?.getString("message").orEmpty()}")
                return null
            }
        }
        return null
    }
}

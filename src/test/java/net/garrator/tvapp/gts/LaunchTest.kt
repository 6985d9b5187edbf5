/*
 * Robolectric tests for how the app starts. They cover the launcher screen's timed hand-off to the
 * web screen and SchemeActivity's routing of deep links through DeepLinkTarget. Each test reads
 * back the Intents that activities started from the shadow application or activity, rather than
 * running the targets. MainActivity.pendingDeepLink is static and shared across tests, so tests
 * that park a link also check or clear it.
 */
package net.garrator.tvapp.gts

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl as BaseAdaptersMapper
import net.garrator.tvapp.gts.ui.main.MainActivity
import net.garrator.tvapp.gts.ui.player.PlayerActivity
import net.garrator.tvapp.gts.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val stub = StubServerRule()

    /**
     * generateSequence stops at the first null, so this drains every Intent started so far from
     * the application's queue. A later call returns only Intents started after it.
     */
    private fun startedActivities() = generateSequence {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }.toList()

    /**
     * The hand-off fires at exactly 500 ms: idling 499 ms starts nothing, and one more millisecond
     * starts WebViewActivity. The parked link's host and path become the deepLink extra with
     * scheme and query dropped, so host item and path /5 give /item/5. The parked value is then
     * cleared and the launcher finishes.
     */
    @Test fun launcherOpensTheWebScreenAfter500msWithTheParkedDeepLink() {
        MainActivity.pendingDeepLink = Uri.parse("garrator://item/5?from=tv")
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        assertEquals("/item/5", next.getStringExtra("deepLink"))
        assertNull(MainActivity.pendingDeepLink)
        assertTrue(activity.isFinishing)
    }

    /**
     * As task root, SchemeActivity starts both MainActivity and PlayerActivity. The player Intent
     * carries itemId 1, episodeId 101 and isSvod true, plus isMovie false because the link omits
     * it. The URI is also left parked for MainActivity.
     */
    @Test fun schemeActivityRoutesPlayerLinksToThePlayerAboveTheMainScreen() {
        val uri = Uri.parse("garrator://player?itemId=1&episodeId=101&isSvod=true")
        val scheme = Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        val started = startedActivities().associateBy { it.component?.className }
        assertEquals(setOf(MainActivity::class.java.name, PlayerActivity::class.java.name), started.keys)
        val player = started.getValue(PlayerActivity::class.java.name)
        assertEquals(1, player.getIntExtra("itemId", 0))
        assertEquals(101, player.getIntExtra("episodeId", 0))
        assertEquals(true, player.getBooleanExtra("isSvod", false))
        assertEquals(false, player.getBooleanExtra("isMovie", true))
        assertEquals(uri, MainActivity.pendingDeepLink)
        assertTrue(scheme.isFinishing)
    }

    /**
     * setIsTaskRoot(false) has to be applied before setup runs onCreate. With it, only
     * PlayerActivity is started, no MainActivity, and the scheme activity still finishes.
     */
    @Test fun schemeActivityInsideARunningTaskStartsTheTargetItself() {
        val uri = Uri.parse("garrator://player?itemId=1&episodeId=101")
        val scheme = Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, uri))
        shadowOf(scheme.get()).setIsTaskRoot(false)
        scheme.setup()
        assertEquals(listOf(PlayerActivity::class.java.name), startedActivities().map { it.component?.className })
        assertTrue(scheme.get().isFinishing)
    }

    /**
     * Any host other than player, here Item, starts MainActivity alone with the URI parked. The
     * test clears the static value afterwards so it does not leak into later tests.
     */
    @Test fun schemeActivityRoutesOtherLinksToTheMainScreen() {
        val uri = Uri.parse("garrator://Item/5")
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        val started = startedActivities()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component?.className })
        assertEquals(uri, MainActivity.pendingDeepLink)
        MainActivity.pendingDeepLink = null
    }

    /**
     * The app's DataBinderMapperImpl must report exactly one dependency, the base adapters mapper.
     */
    @Test fun dataBinderMapperCollectsTheBaseAdaptersMapper() {
        val dependencies = DataBinderMapperImpl().collectDependencies()
        assertEquals(listOf(BaseAdaptersMapper::class.java), dependencies.map { it.javaClass })
    }
}

/*
 * Robolectric tests for PlayerActivity, opened the way the web page does it. WebViewActivity's
 * JavaScript bridge calls setPlayUrl, and the started Intent is captured and replayed into a
 * PlayerActivity controller. The tests cover unpaid episodes ending with a dialog name, protected
 * stream setup, and episode changes by button or by playback end. They also cover the opening skip
 * button, remote keys, focus fades, and play logs sent on a minute tick, on teardown and with
 * server errors. RxJava's computation scheduler is replaced by a TestScheduler so the minute tick
 * can be advanced by hand, then reset after each test.
 */
package net.garrator.tvapp.gts

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import net.garrator.tvapp.gts.ui.player.PlayerActivity
import net.garrator.tvapp.gts.ui.webview.WebViewActivity
import network.api.HeaderInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val stub = StubServerRule()

    /**
     * Installed as the computation scheduler in openPlayer. Advancing it fires time-based RxJava
     * work without real waiting.
     */
    private val ticks = TestScheduler()

    /**
     * Restores the default schedulers so the TestScheduler hook does not leak into other tests.
     */
    @After fun resetRx() = RxJavaPlugins.reset()

    private lateinit var web: WebViewActivity
    private lateinit var playerIntent: Intent

    /** Opens the player as the page does, through the bridge's setPlayUrl. */
    private fun openPlayer(itemId: Int, episodeId: Int, isSvod: Boolean = false): ActivityController<PlayerActivity> {
        // The hook is set before any activity is built, so computation timers they create run on
        // ticks.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        (shadowOf(web.mWebView).getJavascriptInterface("Android") as WebViewActivity.JsBridge)
            .setPlayUrl(itemId, episodeId, false, isSvod)
        // setPlayUrl starts the player for a result. Keeping this Intent lets a test feed the
        // player's result back into the web screen.
        playerIntent = shadowOf(web).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(PlayerActivity::class.java, playerIntent).setup()
    }

    private fun grantedPlayer(vararg episodeIds: Int): PlayerActivity {
        HeaderInterceptor.token = "viewer"
        // Grants each episode to the token viewer on the server before the player opens on the
        // first.
        episodeIds.forEach { stub.server.grant("viewer", it) }
        val player = openPlayer(1, episodeIds[0]).get()
        // player becomes non-null only once VideoStateCollector starts a video, so returning means
        // playback was set up.
        waitFor { player.player != null }
        return player
    }

    private fun patches() = stub.requests("PATCH").map { it.body }

    @Test fun unpaidEpisodesEndWithTheirMessageAndTheDialog() {
        // Each case pairs (itemId, episodeId, isSvod) with the dialog name the web page should
        // get.
        for ((case, dialog) in listOf(Triple(1, 101, false) to "TVOD", Triple(1, 101, true) to "EXPIRED_MEMBERSHIP",
                Triple(2, 201, false) to "EXPIRED_ITEM", Triple(3, 301, true) to "RESTRICT_SVOD")) {
            // The player finishes by itself. Its result is then handed to WebViewActivity, which
            // must call openAndroidDialog with that name, and no video URL is ever requested.
            val player = openPlayer(case.first, case.second, case.third).get()
            waitFor { player.isFinishing }
            val result = shadowOf(player)
            shadowOf(web).receiveResult(playerIntent, result.resultCode, result.resultIntent)
            assertEquals("javascript:openAndroidDialog('$dialog')", shadowOf(web.mWebView).lastEvaluatedJavascript)
            assertTrue(stub.requests("GET").none { it.path.contains("/video/") })
        }
    }

    /**
     * Granted episode 101 must use the protected manifest, the Widevine UUID and licenseUrl. Its
     * token must be sent under the custom-data header name. Because episodes follow 101, the next
     * button's container is visible.
     */
    @Test fun grantedEpisodePlaysItsProtectedStream() {
        val player = grantedPlayer(101)
        val item = player.player!!.currentMediaItem!!.playbackProperties!!
        assertEquals("http://127.0.0.1:8089/media/101/manifest.mpd", item.uri.toString())
        assertEquals(C.WIDEVINE_UUID, item.drmConfiguration!!.uuid)
        assertEquals(player.licenseUrl, item.drmConfiguration!!.licenseUri.toString())
        assertEquals(mapOf("pallycon-customdata-v2" to "wv-token-101"), item.drmConfiguration!!.requestHeaders)
        assertEquals("Garrator Stories", player.itemTitleView.text.toString())
        assertEquals("The Beginning", player.episodeTitleView.text.toString())
        assertEquals(View.VISIBLE, (player.nextButton.parent as View).visibility)
    }

    /**
     * Next builds a new player for 102 and sends a final is_end true log for 101. Previous at 20 s
     * into 102 only rewinds to 0 and keeps 102, and a second press right after goes back to 101.
     */
    @Test fun nextAndPreviousMoveBetweenEpisodes() {
        val player = grantedPlayer(101, 102)
        val first = player.player
        player.nextButton.performClick()
        waitFor { player.player !== first }
        assertEquals(102, player.episodeId)
        assertEquals(102, player.video!!.playbackInfo.episodeId)
        waitFor { patches().isNotEmpty() }
        assertTrue(patches()[0].endsWith("\"is_end\":true}"))

        val second = player.player!!
        second.seekTo(20_000)
        player.prevButton.performClick()
        assertEquals(0, second.currentPosition)
        assertEquals(102, player.episodeId)

        player.prevButton.performClick()
        waitFor { player.player !== second }
        assertEquals(101, player.episodeId)
        assertEquals(View.VISIBLE, (player.nextButton.parent as View).visibility)
    }

    /** The player's own events, as ExoPlayer reports them once a stream plays. */
    @Test fun playbackEventsShowTheStateAndMoveOnAtTheEnd() {
        val player = grantedPlayer(101, 102)
        val listener = player.PlaybackListener()
        // The listener is called directly with the states a stream would report. READY hides the
        // buffering view and shows the position info. isPlaying true changes the label in the play
        // button's group.
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(View.INVISIBLE, player.bufferingView.visibility)
        assertEquals(View.VISIBLE, player.positionInfoLayout.visibility)
        listener.onIsPlayingChanged(true)
        assertEquals("일시정지", ((player.playButton.parent.parent as ViewGroup).getChildAt(1) as TextView).text)

        val first = player.player
        // ENDED with a next episode builds a player for 102 and logs the end of 101 with is_end
        // true.
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        waitFor { player.player !== first }
        assertEquals(102, player.video!!.playbackInfo.episodeId)
        waitFor { patches().isNotEmpty() }
        assertTrue(patches()[0].endsWith("\"is_end\":true}"))
    }

    /**
     * 103 is the last episode, so the container is GONE, there is no click listener, and ENDED
     * sends no play log.
     */
    @Test fun lastEpisodeHasNoNextAndStopsAtItsEnd() {
        val player = grantedPlayer(103)
        assertEquals(View.GONE, (player.nextButton.parent as View).visibility)
        assertFalse(player.nextButton.hasOnClickListeners())
        player.PlaybackListener().onPlaybackStateChanged(Player.STATE_ENDED)
        assertTrue(patches().isEmpty())
    }

    @Test fun skipButtonAppearsInsideTheOpeningAndSeeksToItsEnd() {
        val player = grantedPlayer(101)
        val exo = player.player!!
        // 30 s lies inside the opening that ends at 85 s for episode 101. After a one-second
        // looper idle the skip button is visible with text.
        exo.seekTo(30_000)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, player.skipButton.visibility)
        assertTrue(player.skipButton.text.isNotEmpty())

        player.playerView.showController()
        assertTrue(player.skipButton.requestFocus())
        // Centre on the focused skip button seeks to the opening's end, 85 000 ms. At 200 s,
        // outside the opening, the button is hidden again after the next idle.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(85_000, exo.currentPosition)

        exo.seekTo(200_000)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.INVISIBLE, player.skipButton.visibility)
    }

    /**
     * Before the video answer arrives no player exists. Play, play/pause and fast-forward must
     * neither create one nor crash.
     */
    @Test fun mediaKeysWhileTheVideoLoadsFindNoPlayer() {
        val player = openPlayer(1, 101).get()
        for (key in listOf(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
            player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        assertNull(player.player)
    }

    @Test fun remoteKeysSeekToggleFocusFadesAndBackHidesTheController() {
        val player = grantedPlayer(101)
        val exo = player.player!!
        // Pause and play keys toggle playWhenReady on the existing player.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        assertFalse(exo.playWhenReady)
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        assertTrue(exo.playWhenReady)

        // The time bar takes focus once the stream is seekable; here its listener gets the change.
        player.playerView.showController()
        // Focusing the progress bar keeps the controls visible. Right then seeks from 0 to 5 000
        // ms, and after the throttle window and a position re-read, rewind brings it back to 0.
        player.progressBar.onFocusChangeListener.onFocusChange(player.progressBar, true)
        assertTrue(player.controlsVisible)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(5_000, exo.currentPosition)
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        // Seeks are throttled on the wall clock; the position is re-read once a second.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND))
        assertEquals(0, exo.currentPosition)

        val playLabel = (player.playButton.parent.parent as ViewGroup).getChildAt(1)
        assertTrue(player.prevButton.requestFocus())
        // Focus changes animate alpha, so the looper is idled 300 ms before each check. A focused
        // prev shows its label at 1, and moving focus to the play/pause toggle fades it to 0 and
        // shows the play label.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(1f, player.prevTextView.alpha)
        // Only one of play and pause is visible, so focus goes to whichever is shown.
        val toggle = if (player.playButton.visibility == View.VISIBLE) player.playButton else player.pauseButton
        assertTrue(toggle.requestFocus())
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(0f, player.prevTextView.alpha)
        assertEquals(1f, playLabel.alpha)

        // With the controller showing, BACK only hides it and does not finish the activity.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(player.playerView.isControllerVisible)
        assertFalse(player.isFinishing)
    }

    @Test fun minuteTickAndReleaseSendPlayLogs() {
        HeaderInterceptor.token = "viewer"
        stub.server.grant("viewer", 101)
        val controller = openPlayer(1, 101)
        waitFor { controller.get().player != null }
        // Advancing ticks one minute sends a periodic log with is_end false. Tearing down through
        // pause, stop and destroy then sends the final log with is_end true.
        ticks.advanceTimeBy(1, TimeUnit.MINUTES)
        waitFor { patches().size == 1 }
        assertTrue(patches()[0].endsWith("\"is_end\":false}"))
        controller.pause().stop().destroy()
        waitFor { patches().size == 2 }
        assertTrue(patches()[1].endsWith("\"is_end\":true}"))
    }

    @Test fun finalLogErrorsTakeTheirBranch() {
        val player = grantedPlayer(101)
        fun videoFetches() = stub.requests("GET").count { it.path.contains("/video/") }
        // One log at a time, so the server sees them in order.
        fun report(watchedMillis: Long, isEnd: Boolean) {
            val sent = patches().size
            // Setting totalPlayTime directly fixes the total that reportPlayLog sends, in
            // milliseconds.
            player.totalPlayTime = watchedMillis
            player.reportPlayLog(isEnd)
            waitFor { patches().size > sent }
        }

        // The server answers 200, 400 for the lower total, 200 for the 120 s end, and 400 for the
        // repeated end. Only the last error refetches the video: two fetches in all, a new player
        // that plays, and no finish.
        report(60_000, false)
        report(0, true)
        report(120_000, true)
        val first = player.player
        report(120_000, true)
        waitFor { player.player !== first }
        assertEquals(listOf(200, 400, 200, 400), stub.requests("PATCH").map { it.status })
        assertTrue(player.player!!.playWhenReady)
        assertEquals(2, videoFetches())
        assertFalse(player.isFinishing)

        // A video GET is made outside the player with the viewer token. After it, the same final
        // report ends with the activity finishing and a non-empty toast instead of a refetch.
        java.net.URL("http://127.0.0.1:8089/api/episodes/v2/101/video/?device=androidTV").openConnection().run {
            setRequestProperty("Authorization", "Token viewer")
            getInputStream().close()
        }
        report(0, true)
        waitFor { player.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }
}

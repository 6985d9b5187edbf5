package net.garrator.tvapp.gts

import android.content.Intent
import android.os.Build
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.garrator.tvapp.gts.ui.webview.WebViewActivity
import network.api.HeaderInterceptor
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @get:Rule val stub = StubServerRule()

    private lateinit var controller: ActivityController<WebViewActivity>
    private val activity get() = controller.get()
    /**
     * The cast fails if the object registered under Android is not a JsBridge.
     */
    private val bridge get() = shadowOf(activity.mWebView).getJavascriptInterface("Android") as WebViewActivity.JsBridge
    /**
     * The tests expect scripts for the page to arrive through loadUrl, so this holds the latest
     * script rather than a page address once one has been sent.
     */
    private val lastScript get() = shadowOf(activity.mWebView).lastLoadedUrl

    private fun open(deepLink: String? = null) {
        controller = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra("deepLink", deepLink)).setup()
    }

    /**
     * Robolectric's WebView loads no page, so the client's callback is called by hand; back
     * handling waits for it, as the back test shows.
     */
    private fun pageFinished() =
        shadowOf(activity.mWebView).webViewClient.onPageFinished(activity.mWebView, "file:///android_asset/index.html")

    /** Hands the broadcast's follow-up intent to the screen, as the system does for a single-top activity. */
    private fun broadcast(intent: Intent) {
        activity.sendBroadcast(intent)
        ShadowLooper.idleMainLooper()
        // Idling the looper delivers the broadcast to the activity's receiver; only then has it
        // started the follow-up intent that is popped here.
        controller.newIntent(shadowOf(activity).nextStartedActivity)
    }

    @Test fun loadsTheAssetPageAndHidesTheSplashWhenThePageSaysSo() {
        open("/item/5")
        assertEquals("file:///android_asset/index.html", shadowOf(activity.mWebView).lastLoadedUrl)
        assertTrue(activity.assets.open("index.html").reader().readText().contains("Android.onSplashPageEnded()"))
        assertEquals("/item/5", bridge.getInitialURL())
        assertEquals(View.VISIBLE, activity.splashView.visibility)
        bridge.onSplashPageEnded()
        assertEquals(View.GONE, activity.splashView.visibility)
    }

    @Test fun backGoesToThePageOnlyOnceItIsReadyAndTheSplashIsGone() {
        open()
        pageFinished()
        // The page is ready but the splash still shows, so back does not go to the page and the
        // activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // A new activity is needed because the first one is already finishing.
        open()
        pageFinished()
        bridge.onSplashPageEnded()
        activity.onBackPressed()
        assertTrue(lastScript.contains("new CustomEvent(\"hardwareBackPress\""))
        assertFalse(activity.isFinishing)

        // Key code 170 finishes the activity even though the page now takes back presses.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, 170))
        assertTrue(activity.isFinishing)
    }

    @Test fun pageTokenAndAccessKeyGoToTheApiClientsInterceptor() {
        open()
        bridge.setToken("viewer")
        bridge.setUserAccessKey("key1")
        // The app's Koin container is still running here, so this is the instance the app built,
        // not a new one.
        val interceptor = GlobalContext.get().get<HeaderInterceptor>()
        // The token is checked on the class, the access key on the instance.
        assertEquals("viewer", HeaderInterceptor.token)
        assertEquals("key1", interceptor.accessKey)
        assertTrue(interceptor in GlobalContext.get().get<OkHttpClient>().interceptors)
    }

    @Test fun setTopBoxAnswersReachThePage() {
        open()
        bridge.getMacAddressFromSystem()
        // Robolectric records the service start instead of running it; nextStartedService takes
        // that intent.
        val macService = shadowOf(activity).nextStartedService
        assertEquals("com.lguplus.iptv3.base.n2service.service.MacAddressService", macService.component?.className)
        // The MAC is encrypted here as the answering service would send it, so the activity's
        // decryption is what the test exercises.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec("YOUR_AES_256_KEY".toByteArray(), "AES"),
                IvParameterSpec("ijklmnopqrstuvwx".toByteArray()))
        }
        // The answer goes to the action name the activity put into the service intent, which is
        // how it reaches the activity's receiver.
        broadcast(Intent(macService.getStringExtra("ACTION_NAME"))
            .putExtra("CHECK_RESULT", "1").putExtra("ENC_ENABLE", "1")
            .putExtra("MAC_ADDRESS", Base64.encodeToString(cipher.doFinal("a1b2.c3d4.e5f6".toByteArray()), Base64.DEFAULT)))
        assertTrue(lastScript.contains("new CustomEvent(\"mMACAddressResult\""))
        // The decrypted a1b2.c3d4.e5f6 reaches the page upper-cased, with a colon after every two
        // characters: A1:B2:C3:D4:E5:F6.
        assertTrue(lastScript.contains("\"MAC_ADDRESS\":\"A1:B2:C3:D4:E5:F6\""))

        bridge.checkDevicePassword("0000")
        val passService = shadowOf(activity).nextStartedService
        // The password the page passed is forwarded unchanged in the service intent's PASSWORD
        // extra.
        assertEquals("0000", passService.getStringExtra("PASSWORD"))
        broadcast(Intent(passService.getStringExtra("ACTION_NAME")).putExtra("CHECK_RESULT", "1"))
        assertTrue(lastScript.contains("new CustomEvent(\"mPasswordReceiver\""))
        // The broadcast's extras reach the page as a JSON object in the event's detail.
        assertTrue(lastScript.contains("detail: {\"CHECK_RESULT\":\"1\"}"))
    }

    @Test fun deviceFactsBrowserAndExit() {
        open()
        assertEquals(Build.MODEL, bridge.getDeviceModel())
        assertNull(bridge.getMacAddress())

        bridge.openBrowser("garrator.net/help")
        assertEquals("https://garrator.net/help", shadowOf(activity).nextStartedActivity.dataString)
        bridge.openBrowser("http://127.0.0.1/")
        assertEquals("http://127.0.0.1/", shadowOf(activity).nextStartedActivity.dataString)

        bridge.onExit()
        assertTrue(activity.isFinishing)
    }
}

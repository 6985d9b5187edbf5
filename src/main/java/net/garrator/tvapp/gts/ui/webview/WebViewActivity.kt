/*
 * Hosts a web UI in a WebView and links it to native features. onCreate sets up the view, two
 * broadcast receivers and a WebViewClient that keeps the pageReady flag. Key presses and back
 * presses go to the page only once pageReady is set and the splash view is gone. The page calls
 * into JsBridge, exposed as "Android", to pass credentials, start the player for a result, read
 * device details, or ask an outside service to check a password or report a MAC address. Replies
 * return to the page as script run in it: custom window events, or openAndroidDialog calls. The
 * receivers registered in onCreate are unregistered in onDestroy.
 */
package net.garrator.tvapp.gts.ui.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import java.net.NetworkInterface
import java.util.Enumeration

import network.api.HeaderInterceptor

import net.garrator.tvapp.gts.BuildConfig
import net.garrator.tvapp.gts.R
import net.garrator.tvapp.gts.receiver.MACAddressResultReceiver
import net.garrator.tvapp.gts.receiver.PassCheckResultReceiver
import net.garrator.tvapp.gts.ui.player.PlayerActivity

import app.ui.webview.tasks.HideWebViewTask

import org.koin.android.ext.android.inject

class WebViewActivity : AppCompatActivity() {

    /**
     * Debug builds load from a local server on the device loopback address; every other build type
     * loads the bundled asset page.
     */
    private val startUrl = if (BuildConfig.BUILD_TYPE == "debug") "http://127.0.0.1:3000/" else "file:///android_asset/index.html"
    /**
     * setPlayUrl passes this request code to startActivityForResult, and onActivityResult matches
     * it; a result with any other code never opens a dialog.
     */
    private val playerRequestCode = 0xc8

    private val headerInterceptor by inject<HeaderInterceptor>()
    private var deepLink: String? = null
    /**
     * True once the current navigation has finished or failed, and cleared when a new one starts;
     * it decides whether keys and back presses go to the page.
     */
    private var pageReady = false

    private val passCheckReceiver = PassCheckResultReceiver()
    private val macAddressReceiver = MACAddressResultReceiver()

    lateinit var mWebView: WebView
    lateinit var splashView: ViewGroup
    /**
     * Assigned only in setPlayUrl, so reading it before the first play request throws.
     */
    lateinit var nextActivityIntent: Intent
    lateinit var progressBar: ProgressBar
    lateinit var logo: ImageView

    override fun onBackPressed() {

        // The page handles back itself by listening for the hardwareBackPress event; before it is
        // ready or while the splash shows, the default back behaviour runs.
        if (pageReady && splashView.visibility == View.GONE) {
            val key = "hardwareBackPress"
            val script = """
                var customEvent = new CustomEvent("$key", {
                    bubbles: true,
                    cancelable: true
                });
                window.dispatchEvent(customEvent)
            """.trimIndent()

            evaluateScript(mWebView, script)
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        findViewById<ViewGroup>(R.id.web_view_container)
        mWebView = findViewById(R.id.web_view)
        splashView = findViewById(R.id.splash)
        progressBar = findViewById(R.id.progressBar)
        logo = findViewById(R.id.garrator_logo)

        // Stays null when the launching intent has no "deepLink" extra; the page reads it through
        // getInitialURL.
        deepLink = intent?.extras?.getString("deepLink")
        // set when a navigation starts before the current page finished, so its finish event is skipped
        var skipPageFinish = false

        // Registered before the page can start either outside service, so replies aren't missed;
        // these actions match the ACTION_NAME extras sent in getMacAddressFromSystem and
        // checkDevicePassword.
        registerReceiver(passCheckReceiver, IntentFilter("net.garrator.tvapp.gts.receiver.lg_pass"))
        registerReceiver(macAddressReceiver, IntentFilter("net.garrator.tvapp.gts.receiver.lg_mac"))

        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "staging") {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true)
        mWebView.setBackgroundColor(Color.BLACK)
        // The page reaches JsBridge as window.Android. Bridge methods run on a WebView background
        // thread, not the UI thread.
        mWebView.addJavascriptInterface(JsBridge(this), "Android")

        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.allowFileAccessFromFileURLs = true
        mWebView.settings.allowUniversalAccessFromFileURLs = true

        mWebView.webChromeClient = BlankPosterChromeClient()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageReady = false
                // On every navigation start the logo slides up 84 pixels and the progress bar
                // fades in.
                logo.animate().translationY(-84f).withLayer().start()
                progressBar.animate().alpha(1f).start()
                super.onPageStarted(view, url, favicon)
            }

            // Example: the page starts loading A, then navigates to B before A finishes, which
            // sets skipPageFinish. The next finish event, A's, only clears the flag, so pageReady
            // stays false. B's finish then sets it true.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (!skipPageFinish) {
                    pageReady = true
                } else {
                    skipPageFinish = false
                }
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // A failed load ends the not-ready state in the same way, and it also uses up a
                // pending skip, just as onPageFinished does.
                if (!skipPageFinish) {
                    pageReady = true
                } else {
                    skipPageFinish = false
                }
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The skip is set only when the previous page had not finished; a navigation from
                // a fully loaded page just clears pageReady.
                if (!pageReady) {
                    skipPageFinish = true
                }
                pageReady = false

                // Returns the default result, so the WebView still loads the requested URL itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        mWebView.loadUrl(startUrl)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val isBack = event?.keyCode == KeyEvent.KEYCODE_BACK
        // The TV key closes the activity in any page state and consumes the event.
        if (event?.keyCode == KeyEvent.KEYCODE_TV) {
            finish()
            return true
        }

        // Back is left out here so the super call can route it to onBackPressed, which decides
        // whether the page gets it as an event.
        return if (pageReady && splashView.visibility == View.GONE && !isBack) {
            mWebView.dispatchKeyEvent(event)
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(passCheckReceiver)
        unregisterReceiver(macAddressReceiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, other request codes and unknown message strings do nothing; each
        // known message opens its matching dialog in the page.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                playerRequestCode -> {
                    val status = data?.extras?.getString("message")

                    when (status) {
                        "restricted_svod" -> mWebView.evaluateJavascript(
                            "javascript:openAndroidDialog('RESTRICT_SVOD')",
                            null
                        )
                        "expired_item" -> mWebView.evaluateJavascript(
                            "javascript:openAndroidDialog('EXPIRED_ITEM')",
                            null
                        )
                        "expired_membership" -> mWebView.evaluateJavascript(
                            "javascript:openAndroidDialog('EXPIRED_MEMBERSHIP')",
                            null
                        )
                        "tvod" -> mWebView.evaluateJavascript(
                            "javascript:openAndroidDialog('TVOD')",
                            null
                        )
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Replies from the outside services arrive as new intents, and the action selects the
        // event name the page listens for.
        val eventName: String?
        val returnValue: String?

        if (intent?.action == "net.garrator.tvapp.gts.receiver.password") {
            returnValue = intent.getStringExtra(Intent.EXTRA_TEXT)
            eventName = "mPasswordReceiver"
        } else if (intent?.action == "net.garrator.tvapp.gts.receiver.mac_address") {
            returnValue = intent.getStringExtra(Intent.EXTRA_TEXT)
            eventName = "mMACAddressResult"
        } else {
            eventName = null
            returnValue = null
        }

        // Other actions, and intents with no EXTRA_TEXT, send nothing. The text goes into the
        // script as it stands, so it must already be a valid JavaScript expression, such as a JSON
        // object.
        if (returnValue != null) {
            val script = """
                var customEvent = new CustomEvent("$eventName", {
                    bubbles: true,
                    cancelable: true,
                    detail: $returnValue
                });
                window.dispatchEvent(customEvent)
            """.trimIndent()

            evaluateScript(mWebView, script)
        }
    }

    private fun evaluateScript(view: WebView, script: String) {
        if (script.equals("", true)) return
        try {
            // Wrapping the script in an immediately called arrow function keeps its var
            // declarations, such as customEvent, out of the page's global scope. Loading a
            // javascript: URL runs the script in the current page.
            view.loadUrl("javascript:(()=>{$script})()")
        } catch (_: Exception) {}
    }

    inner class JsBridge(val context: Context) {
        @JavascriptInterface
        fun setToken(token: String?) {
            requireNotNull(headerInterceptor)
            // The token goes to a field on the HeaderInterceptor type, while the access key below
            // goes to the injected instance.
            HeaderInterceptor.token = token
        }

        @JavascriptInterface
        fun setUserAccessKey(userAccessKey: String?) {
            headerInterceptor.accessKey = userAccessKey
        }

        @JavascriptInterface
        fun onSplashPageEnded() {
            // Bridge calls arrive off the UI thread, so the task is posted there.
            runOnUiThread(HideWebViewTask(this@WebViewActivity))
        }

        @JavascriptInterface
        fun getInitialURL(): String? {
            return deepLink
        }

        @JavascriptInterface
        fun setPlayUrl(
            itemId: Int,
            episodeId: Int,
            isMovie: Boolean?,
            isSvod: Boolean?
        ) {
            // Null movie and SVOD flags become false. The player's result returns through
            // onActivityResult under playerRequestCode.
            nextActivityIntent = Intent(context, PlayerActivity::class.java)
            nextActivityIntent.putExtra("itemId", itemId)
            nextActivityIntent.putExtra("episodeId", episodeId)
            nextActivityIntent.putExtra("isMovie", isMovie ?: false)
            nextActivityIntent.putExtra("isSvod", isSvod ?: false)

            startActivityForResult(nextActivityIntent, playerRequestCode)
        }

        @SuppressLint("HardwareIds")
        @JavascriptInterface
        fun getMacAddress(): String? {
            // On API 31 and later the method returns null without trying any lookup.
            if (Build.VERSION.SDK_INT >= 31) return null

            @Suppress("DEPRECATION")
            val manager = this@WebViewActivity.getSystemService(Context.WIFI_SERVICE) as WifiManager
            @Suppress("DEPRECATION")
            var mac: String? = manager.connectionInfo?.macAddress

            // An eth0 interface with a hardware address replaces the Wi-Fi value. If eth0 is
            // missing, has no address, or the lookup throws, the Wi-Fi value is returned, and it
            // may be null.
            if (this@WebViewActivity.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {

                try {
                    val networkInterfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()

                    while (networkInterfaces.hasMoreElements()) {
                        val networkInterface = networkInterfaces.nextElement()

                        if (networkInterface.name.equals("eth0", ignoreCase = true)) {
                            val macBytes: ByteArray? = networkInterface.hardwareAddress
                            if (macBytes == null) {
                                continue
                            }

                            val address = StringBuilder()
                            for (b in macBytes) {
                                // Each byte becomes two uppercase hex digits and a colon, and
                                // negative bytes print as their unsigned value. For example, bytes
                                // 0x0A and 0x1B build "0A:1B:", and the trailing colon is then
                                // removed.
                                address.append(String.format("%02X:", b))
                            }

                            if (address.length > 0) {
                                address.deleteCharAt(address.length - 1)
                            }

                            mac = address.toString()
                        }
                    }
                } catch (_: Exception) { }
            }

            return mac
        }

        @JavascriptInterface
        fun getDeviceModel(): String {
            return Build.MODEL
        }

        @JavascriptInterface
        fun getMacAddressFromSystem() {
            try {
                // Nothing is returned here. The service reports back by broadcasting to
                // ACTION_NAME, which the receiver registered in onCreate handles, and a failure to
                // start the service is swallowed.
                val serviceIntent = Intent("com.lguplus.iptv3.base.n2service.MacAddress")
                serviceIntent.component = ComponentName("com.lguplus.iptv3.base.n2service", "com.lguplus.iptv3.base.n2service" + ".service.MacAddressService")

                val packageName = context.packageName

                serviceIntent.putExtra("ACTION_NAME", "net.garrator.tvapp.gts.receiver.lg_mac")
                serviceIntent.putExtra("PACKAGE_NAME", packageName)
                serviceIntent.putExtra("CLASS_NAME", "$packageName.receiver.MACAddressResultReceiver")

                startForegroundService(serviceIntent)
            } catch (_: Exception) { }
        }

        @JavascriptInterface
        fun checkDevicePassword(password: String) {
            try {
                // Like getMacAddressFromSystem, this sends a request and returns at once. The
                // outcome comes back as a broadcast on the lg_pass action, and a failure to start
                // the service is ignored.
                val serviceIntent = Intent("com.lguplus.iptv3.base.n2service.PassCheck")
                serviceIntent.component = ComponentName("com.lguplus.iptv3.base.n2service", "com.lguplus.iptv3.base.n2service" + ".service.PassCheckService")

                val packageName = context.packageName

                serviceIntent.putExtra("ACTION_NAME", "net.garrator.tvapp.gts.receiver.lg_pass")
                serviceIntent.putExtra("PACKAGE_NAME", packageName)
                serviceIntent.putExtra("CLASS_NAME", "$packageName.receiver.PassCheckResultReceiver")
                serviceIntent.putExtra("PASSWORD", password)
                serviceIntent.putExtra("ENC_ENABLE", "1")

                startForegroundService(serviceIntent)
            } catch (_: Exception) {}
        }

        @JavascriptInterface
        fun onExit() {
            // Lets the page close the activity, for example after it handles a hardwareBackPress
            // on its root screen.
            finish()
        }

        @JavascriptInterface
        fun openBrowser(rawUrl: String) {
            val url = if (rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) rawUrl else "https://$rawUrl"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    /**
     * Gives video elements a new 10 by 10 bitmap in place of the default poster; a new bitmap has
     * every pixel transparent, so nothing shows before playback.
     */
    class BlankPosterChromeClient : WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap? {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }
    }
}

/*
 * Entry screen that enables analytics and hands off to WebViewActivity, forwarding any pending
 * deep link. The hand-off proceeds only once started and initialized are both true and the web
 * view intent exists. It then starts the web view and finishes this activity.
 */
package net.garrator.tvapp.gts.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.appcompat.app.AppCompatActivity
import app.ui.main.handlers.MainReadyTask
import net.garrator.tvapp.gts.R
import net.garrator.tvapp.gts.ui.webview.WebViewActivity

class MainActivity : AppCompatActivity() {

    companion object {

        val instance: MainActivity? = null

        var pendingDeepLink: Uri? = null

    }

    var started: Boolean = false
    var initialized: Boolean = false
    var webViewIntent: Intent? = null

    lateinit var analytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        webViewIntent = Intent(this, WebViewActivity::class.java)
        initialized = true

        openWebViewWithDeepLink()

        Handler().postDelayed(MainReadyTask(this), 500)

        analytics = FirebaseAnalytics.getInstance(this)
        analytics.setAnalyticsCollectionEnabled(true)
    }

    fun openWebViewWithDeepLink() {
        // onCreate sets initialized and the intent, but started must also be true, otherwise this
        // call returns without launching.
        if (!started || !initialized || webViewIntent == null) return

        webViewIntent?.let {
            val host = pendingDeepLink?.host
            if (host != null) {
                // Example: host "shop" with path "/items/5" gives "/shop/items/5", and a link with
                // no path gives "/shop".
                val deepLink = "/$host" + (pendingDeepLink?.path ?: "")
                it.putExtra("deepLink", deepLink)
                // Clearing the shared value stops one link from being delivered to a later launch
                // as well.
                pendingDeepLink = null
            }

            startActivity(it)
            finish()
        }
    }

}

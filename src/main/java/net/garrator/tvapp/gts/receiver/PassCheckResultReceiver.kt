/*
 * Forwards a password check result to the web view. All incoming extras are serialized into one
 * JSON object and passed as EXTRA_TEXT to WebViewActivity under a password action, which keeps it
 * apart from the MAC result action.
 */
package net.garrator.tvapp.gts.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONObject

class PassCheckResultReceiver : BroadcastReceiver() {

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * During this time you can use the other methods on BroadcastReceiver to view/modify the current result values.
     * The function is called on the main thread and should return as quickly as possible.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val data = JSONObject()

        // extras
        intent?.extras?.let {
            for (key in it.keySet()) {
                val value = it.get(key)
                data.put(key, JSONObject.wrap(value))
            }
        }

        // Intent
        val intent = Intent("net.garrator.tvapp.gts.receiver.password").apply {
            setClassName("net.garrator.tvapp.gts", "net.garrator.tvapp.gts.ui.webview.WebViewActivity")
            putExtra(Intent.EXTRA_TEXT, data.toString())
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // With a null context nothing is launched and the collected data is dropped.
        context?.startActivity(intent)
    }

}

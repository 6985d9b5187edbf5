/*
 * Turns an incoming URI into a launch of the player or main screen, then finishes itself. A host
 * starting with "player" picks the player target and any other URI the main target. A missing URI
 * reopens MainActivity in a cleared task and resets MainActivity.pendingDeepLink. When this
 * activity is the task root, MainActivity is stacked beneath a target that is not MainActivity,
 * and the URI is stored in pendingDeepLink.
 */
package net.garrator.tvapp.gts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import androidx.appcompat.app.AppCompatActivity
import net.garrator.tvapp.gts.ui.main.MainActivity

class SchemeActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = intent.data

        val intent: Intent = uri?.let {
            // The match ignores case and handles a missing host, so "Player.x" picks PLAYER and a
            // URI with no host picks MAIN.
            val target = if (uri.host?.startsWith("player", ignoreCase = true) == true)
                DeepLinkTarget.PLAYER else DeepLinkTarget.MAIN

            target.createIntent(this, uri)
        } ?: Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }.also { MainActivity.pendingDeepLink = null }

        // When launched as the task root, put MainActivity beneath the target screen
        if (isTaskRoot) {
            TaskStackBuilder.create(this)
                .apply {
                    // Comparing class names avoids stacking MainActivity twice when the target
                    // already is MainActivity.
                    if (intent.component?.className != MainActivity::class.java.name) {
                        MainActivity.pendingDeepLink = uri

                        addNextIntentWithParentStack(Intent(this@SchemeActivity, MainActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        })
                    }

                    addNextIntent(intent)
                }
                .startActivities()
        } else startActivity(intent)
        // Finishing removes this activity, so Back does not return to it.
        finish()
    }
}

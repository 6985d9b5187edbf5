/*
 * Maps a deep-link URI to the Intent that opens its screen, with each constant overriding
 * createIntent.
 */
package net.garrator.tvapp.gts

import android.content.Context
import android.content.Intent
import android.net.Uri
import net.garrator.tvapp.gts.ui.main.MainActivity
import net.garrator.tvapp.gts.ui.player.PlayerActivity

/**
 * Where SchemeActivity sends a deep link. PLAYER takes the extras PlayerActivity reads from the
 * URI's query (itemId, episodeId, isMovie, isSvod); MAIN parks the URI for MainActivity, which
 * hands it to the web page.
 */
enum class DeepLinkTarget {
    PLAYER {
        override fun createIntent(context: Context, uri: Uri): Intent =
            Intent(context, PlayerActivity::class.java).apply {
                // A missing or non-numeric value adds no extra at all; for example, itemId=abc
                // leaves itemId out of the Intent.
                uri.getQueryParameter("itemId")?.toIntOrNull()?.let { putExtra("itemId", it) }
                uri.getQueryParameter("episodeId")?.toIntOrNull()?.let { putExtra("episodeId", it) }
                // Both booleans are always put, and default to false when absent. LaunchTest sees
                // isMovie false for a link that omits it.
                putExtra("isMovie", uri.getBooleanQueryParameter("isMovie", false))
                putExtra("isSvod", uri.getBooleanQueryParameter("isSvod", false))
            }
    },
    MAIN {
        override fun createIntent(context: Context, uri: Uri): Intent {
            // This is a side effect that happens before the Intent is returned. The URI goes into
            // a static field that MainActivity later reads and clears, so each MAIN routing
            // replaces any link parked earlier.
            MainActivity.pendingDeepLink = uri
            return Intent(context, MainActivity::class.java)
        }
    };

    abstract fun createIntent(context: Context, uri: Uri): Intent
}

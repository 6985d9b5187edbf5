/*
 * Formats millisecond durations as hour, minute and second clock text, and shows long toasts
 * centred on screen.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.Toast

object CommonUtils {
    /**
     * String.format uses the default locale here, and the lint warning about that is suppressed.
     */
    @SuppressLint("DefaultLocale")
    fun formatDuration(duration: Long): String {
        val sec = duration / 1000 % 60
        val min = duration / (60 * 1000) % 60
        // Hours wrap at 24, so 90,000,000 ms (25 hours) formats as 01:00:00.
        val hour = duration / (60 * 60 * 1000) % 24
        return String.format("%02d:%02d:%02d", hour, min, sec)
    }

    fun showToast(context: Context, text: String) {
        val toast: Toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}

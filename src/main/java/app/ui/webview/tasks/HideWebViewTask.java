/*
 * Runnable that hides the web-view activity's splash view by setting it to GONE, so the splash
 * also stops taking layout space.
 */
package app.ui.webview.tasks;

import android.view.View;

import net.garrator.tvapp.gts.ui.webview.WebViewActivity;

public final class HideWebViewTask implements Runnable {
    public final WebViewActivity webViewActivity;

    public HideWebViewTask(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public final void run() {
        webViewActivity.getSplashView().setVisibility(View.GONE);
    }
}

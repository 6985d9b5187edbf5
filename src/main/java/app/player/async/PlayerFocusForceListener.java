/*
 * Sends every focus change of a view, both gain and loss, to the player activity's fadeView with
 * the last argument set to true.
 */
package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerFocusForceListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerFocusForceListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        playerActivity.fadeView(view, hasFocus, true);
    }
}

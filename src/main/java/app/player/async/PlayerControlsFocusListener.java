/*
 * Sends every focus change of a view, both gain and loss, to the player activity's fadeView with
 * the last argument set to false.
 */
package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerControlsFocusListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerControlsFocusListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        playerActivity.fadeView(view, hasFocus, false);
    }
}

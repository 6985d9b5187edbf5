/*
 * Passes each focus change, whether gain or loss, straight to the player activity's fadeView, with
 * false as the final argument.
 */
package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerFocusAltListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerFocusAltListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        playerActivity.fadeView(view, hasFocus, false);
    }
}

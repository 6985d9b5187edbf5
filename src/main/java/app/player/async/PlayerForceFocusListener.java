/*
 * Passes each focus change, whether gain or loss, straight to the player activity's fadeView, with
 * true as the final argument.
 */
package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerForceFocusListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerForceFocusListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        playerActivity.fadeView(view, hasFocus, true);
    }
}

/*
 * Passes each focus gain or loss on a view to the player activity's fadeView, always with false as
 * the third argument.
 */
package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerFocusListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerFocusListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        playerActivity.fadeView(view, hasFocus, false);
    }
}

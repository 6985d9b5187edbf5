package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerLockFocusListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerLockFocusListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * Mirrors focus into controlsVisible on both gain and loss, so the flag always matches the
     * view.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        playerActivity.controlsVisible = hasFocus;
    }
}

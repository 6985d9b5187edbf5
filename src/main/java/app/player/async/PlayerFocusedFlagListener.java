package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerFocusedFlagListener implements View.OnFocusChangeListener {
    public final PlayerActivity playerActivity;

    public PlayerFocusedFlagListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * Mirrors focus into isSkipAvailable on both gain and loss, so the flag always matches the
     * view.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        playerActivity.isSkipAvailable = hasFocus;
    }
}

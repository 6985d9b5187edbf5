package app.player.async;

import android.view.View;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerButtonClickListener implements View.OnClickListener {
    public final PlayerActivity playerActivity;

    public PlayerButtonClickListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * Any click goes to the player activity's back dispatcher; the clicked view is ignored.
     */
    @Override
    public final void onClick(View view) {
        playerActivity.getOnBackPressedDispatcher().onBackPressed();
    }
}

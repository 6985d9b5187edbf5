package app.player.async;

import android.view.View;

import androidx.activity.ComponentActivity;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerButtonClickListener implements View.OnClickListener {
    public final PlayerActivity playerActivity;

    public PlayerButtonClickListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * Any click forwards to n_3 on the player activity; the clicked view is ignored.
     */
    @Override
    public final void onClick(View view) {
        ComponentActivity activity = this.playerActivity;
        activity.n_3.a();
    }
}

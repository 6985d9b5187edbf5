package app.player.async;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlayerTickConsumer implements j.a.f.b {
    public final PlayerActivity playerActivity;

    public PlayerTickConsumer(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * The emitted item is ignored; every emission hides the player controls.
     */
    @Override
    public final void a(Object item) {
        PlayerActivity activity = this.playerActivity;
        activity.setControlsVisible(false);
    }
}

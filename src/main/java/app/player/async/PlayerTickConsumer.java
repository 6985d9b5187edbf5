package app.player.async;

import net.garrator.tvapp.gts.ui.player.PlayerActivity;

import io.reactivex.functions.Consumer;

public final class PlayerTickConsumer implements Consumer<Long> {
    public final PlayerActivity playerActivity;

    public PlayerTickConsumer(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /**
     * The emitted item is ignored; every emission (once a minute) sends the non-final play log.
     */
    @Override
    public final void accept(Long item) {
        playerActivity.reportPlayLog(false);
    }
}

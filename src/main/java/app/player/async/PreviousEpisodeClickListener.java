package app.player.async;

import android.view.View;

import h.b.a.b.c0;
import h.b.a.b.n1;

import java.util.List;

import net.garrator.tvapp.gts.model.Episode;
import net.garrator.tvapp.gts.network.model.ListResponse;
import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PreviousEpisodeClickListener implements View.OnClickListener {
    public final int episodeIndex;
    public final PlayerActivity playerActivity;

    public PreviousEpisodeClickListener(int episodeIndex, PlayerActivity playerActivity) {
        this.episodeIndex = episodeIndex;
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        int index = episodeIndex;
        PlayerActivity activity = this.playerActivity;
        // within the first ten seconds go back an episode, otherwise restart this one
        if (index != 0) {
            n1 player = activity.player;
            // Integer division means positions up to 10999 ms still count: 10999 / 1000 = 10.
            if (player.G() / 1000 <= 10L) {
                // Runs even when episodeList is null; in that case the method returns without
                // seeking.
                activity.prepareEpisodeChange();
                ListResponse response = activity.episodeList;
                if (response != null) {
                    List items = response.items;
                    index--;
                    int id = ((Episode) items.get(index)).id;
                    activity.episodeId = id;
                    activity.loadEpisode(id, false);
                }
                return;
            }
        }
        c0 player = activity.player;
        player.I(0L);
    }
}

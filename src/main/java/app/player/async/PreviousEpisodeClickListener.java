/*
 * Click handler for the previous control. When episodeIndex is above zero and playback is at most
 * ten seconds in, it releases the player, stores the earlier episode's id as episodeId and fetches
 * that episode's video. In every other case it seeks the current video back to the start.
 */
package app.player.async;

import android.view.View;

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
            // Integer division truncates the position, so 10 999 ms gives 10 and still counts as
            // inside ten seconds, while 11 000 ms gives 11 and restarts the current episode.
            if (activity.player.getCurrentPosition() / 1000 <= 10L) {
                // Runs even when episodes is null; in that case the method returns without
                // seeking.
                activity.releasePlayer();
                ListResponse<Episode> response = activity.episodes;
                if (response != null) {
                    List<Episode> items = response.getResults();
                    index--;
                    int id = items.get(index).getId();
                    activity.episodeId = id;
                    activity.fetchVideo(id, false);
                }
                return;
            }
        }
        activity.player.seekTo(0L);
    }
}

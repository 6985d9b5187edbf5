/*
 * Click handler that moves the player activity to the following episode. It releases the current
 * player, stores the next entry's id as episodeId, then asks the activity to fetch that episode's
 * video. The index is fixed when the listener is built, so a given listener always targets the
 * same following entry.
 */
package app.player.async;

import android.view.View;

import java.util.List;

import net.garrator.tvapp.gts.model.Episode;
import net.garrator.tvapp.gts.network.model.ListResponse;
import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class NextEpisodeClickListener implements View.OnClickListener {
    public final PlayerActivity playerActivity;
    public final int episodeIndex;

    public NextEpisodeClickListener(PlayerActivity playerActivity, int episodeIndex) {
        this.playerActivity = playerActivity;
        this.episodeIndex = episodeIndex;
    }

    /**
     * Moves to the entry after episodeIndex in episodes.results.
     */
    @Override
    public final void onClick(View view) {
        PlayerActivity activity = this.playerActivity;
        int index = this.episodeIndex;
        // Runs before the list check, so it still happens when episodes is null.
        activity.releasePlayer();
        ListResponse<Episode> response = activity.episodes;
        if (response != null) {
            List<Episode> items = response.getResults();
            index++;
            // The entry after episodeIndex must exist in results: with episodeIndex 2 this reads
            // results[3], and its id is stored before fetchVideo runs.
            int id = items.get(index).getId();
            activity.episodeId = id;
            activity.fetchVideo(id, false);
        }
    }
}

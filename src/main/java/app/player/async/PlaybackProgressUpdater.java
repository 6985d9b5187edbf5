/*
 * Runs a once-a-second playback tick on the player activity. It checks whether the position lies
 * in the video's opening or ending interval and shows or hides the skip button to match. It also
 * updates the previous-button label and adds to the play time. Each run posts itself again on the
 * activity's handler, and it shares currentPosition and totalPlayTime with other activity code.
 */
package app.player.async;

import java.util.Objects;

import net.garrator.tvapp.gts.model.Video;
import net.garrator.tvapp.gts.ui.player.PlayerActivity;

public final class PlaybackProgressUpdater implements Runnable {
    public final PlayerActivity playerActivity;

    public PlaybackProgressUpdater(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity activity = playerActivity;
        long position = activity.player.getCurrentPosition();
        Video video = activity.video;
        // Without a video or playbackInfo, the bounds go to isInInterval as null.
        Video.PlaybackInfo info = video != null ? video.playbackInfo : null;
        Integer openingStart = info != null ? info.opStart : null;
        Integer openingEnd = info != null ? info.opEnd : null;
        boolean inOpening = activity.isInInterval(position, openingStart, openingEnd);
        Integer endingStart = info != null ? info.edStart : null;
        Integer endingEnd = info != null ? info.edEnd : null;
        boolean inEnding = activity.isInInterval(activity.player.getCurrentPosition(), endingStart, endingEnd);
        // The position is read again here and kept in currentPosition.
        long currentPosition = activity.currentPosition = activity.player.getCurrentPosition();
        if (activity.isPlaying) {
            // This adds one tick (1000 ms) only while playing, which matches the one-second repost
            // interval below.
            activity.totalPlayTime += 1000L;
        }
        // Below 10 000 ms the first label is shown, otherwise the second, which is the same
        // ten-second cut the previous-episode listener uses.
        activity.prevTextView.setText(currentPosition < 10000L ? "\uc774\uc804\ud654" : "\ucc98\uc74c\uc73c\ub85c");
        // inside the opening or ending, offer a skip to its end
        if (inOpening && !Objects.equals(activity.getSkipButton().getText(), "\uc624\ud504\ub2dd \uc2a4\ud0b5")) {
            activity.showSkipButton("\uc624\ud504\ub2dd \uc2a4\ud0b5", info.opEnd, true);
        }
        if (inEnding && !Objects.equals(activity.getSkipButton().getText(), "\uc5d4\ub529 \uc2a4\ud0b5")) {
            activity.showSkipButton("\uc5d4\ub529 \uc2a4\ud0b5", info.edEnd, true);
        }
        if (!inOpening && !inEnding) {
            // Outside both intervals the button is hidden, with an empty label and a target of 0.
            activity.showSkipButton("", 0, false);
        }
        // run again in one second
        activity.handler.postDelayed(this, 1000L);
    }
}

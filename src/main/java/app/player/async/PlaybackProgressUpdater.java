package app.player.async;

import android.os.Handler;
import android.widget.TextView;

import h.b.a.b.n1;

import java.util.Objects;

import net.garrator.tvapp.gts.model.Video;
import net.garrator.tvapp.gts.ui.player.PlayerActivity;

/**
 * Runs once a second while posted: it updates the previous-button label, the skip button and the
 * watched-time counter, then reposts itself.
 */
public final class PlaybackProgressUpdater implements Runnable {
    public final PlayerActivity playerActivity;

    public PlaybackProgressUpdater(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity activity = playerActivity;
        n1 player = activity.player;
        long position = player.G();
        Video video = activity.video;
        Video.PlaybackInfo info;
        Integer openingStart;
        // Without a video or playbackInfo, the bounds go to isInSection as null.
        if (video != null && (info = video.playbackInfo) != null) {
            openingStart = info.openingStart;
        } else {
            openingStart = null;
        }
        Video.PlaybackInfo info1;
        Integer openingEnd;
        if (video != null && (info1 = video.playbackInfo) != null) {
            openingEnd = info1.openingEnd;
        } else {
            openingEnd = null;
        }
        boolean inOpening = activity.isInSection(position, openingStart, openingEnd);
        n1 player1 = activity.player;
        long position1 = player1.G();
        Video video1 = activity.video;
        Video.PlaybackInfo info2;
        Integer endingStart;
        if (video1 != null && (info2 = video1.playbackInfo) != null) {
            endingStart = info2.endingStart;
        } else {
            endingStart = null;
        }
        Video.PlaybackInfo info3;
        Integer endingEnd;
        if (video1 != null && (info3 = video1.playbackInfo) != null) {
            endingEnd = info3.endingEnd;
        } else {
            endingEnd = null;
        }
        boolean inEnding = activity.isInSection(position1, endingStart, endingEnd);
        n1 player2 = activity.player;
        // The position is read again here and kept in lastPosition.
        long currentPosition = activity.lastPosition = player2.G();
        if (activity.isWatching) {
            // Each tick counts as one second, matching the 1000 ms repost delay.
            activity.watchedMillis += 1000L;
        }
        TextView prevButtonTextView = activity.prevButtonTextView;
        // The label switches at exactly 10000 ms: 9999 gets the first label and 10000 the second.
        prevButtonTextView.setText(currentPosition < 10000L ? "\uc774\uc804\ud654" : "\ucc98\uc74c\uc73c\ub85c");
        // inside the opening or ending, offer a skip to its end
        if (inOpening && !Objects.equals(activity.getSkipButton().getText(), "\uc624\ud504\ub2dd \uc2a4\ud0b5")) {
            Video video2 = activity.video;
            Video.PlaybackInfo info4;
            Integer skipTarget;
            if (video2 != null && (info4 = video2.playbackInfo) != null) {
                skipTarget = info4.openingEnd;
            } else {
                skipTarget = null;
            }
            activity.updateSkipButton("\uc624\ud504\ub2dd \uc2a4\ud0b5", skipTarget, true);
        }
        // If both sections match, this check runs second, so the ending label is the one left on
        // screen.
        if (inEnding && !Objects.equals(activity.getSkipButton().getText(), "\uc5d4\ub529 \uc2a4\ud0b5")) {
            Video video2 = activity.video;
            Video.PlaybackInfo info4;
            Integer skipTarget;
            if (video2 != null && (info4 = video2.playbackInfo) != null) {
                skipTarget = info4.endingEnd;
            } else {
                skipTarget = null;
            }
            activity.updateSkipButton("\uc5d4\ub529 \uc2a4\ud0b5", skipTarget, true);
        }
        // Outside both sections the button is cleared with an empty label and target 0.
        if (!inOpening && !inEnding) {
            activity.updateSkipButton("", 0, false);
        }
        // run again in one second
        Handler handler = activity.handler;
        Runnable runnable = activity.runnable;
        handler.postDelayed(runnable, 1000L);
    }
}

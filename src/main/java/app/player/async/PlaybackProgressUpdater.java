package app.player.async;

import android.os.Handler;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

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
        SimpleExoPlayer player = activity.player;
        long position = player.getCurrentPosition();
        Video video = activity.video;
        Video.PlaybackInfo info;
        Integer openingStart;
        // Without a video or playbackInfo, the bounds go to isInInterval as null.
        if (video != null && (info = video.playbackInfo) != null) {
            openingStart = info.opStart;
        } else {
            openingStart = null;
        }
        Video.PlaybackInfo info1;
        Integer openingEnd;
        if (video != null && (info1 = video.playbackInfo) != null) {
            openingEnd = info1.opEnd;
        } else {
            openingEnd = null;
        }
        boolean inOpening = activity.isInInterval(position, openingStart, openingEnd);
        SimpleExoPlayer player1 = activity.player;
        long position1 = player1.getCurrentPosition();
        Video video1 = activity.video;
        Video.PlaybackInfo info2;
        Integer endingStart;
        if (video1 != null && (info2 = video1.playbackInfo) != null) {
            endingStart = info2.edStart;
        } else {
            endingStart = null;
        }
        Video.PlaybackInfo info3;
        Integer endingEnd;
        if (video1 != null && (info3 = video1.playbackInfo) != null) {
            endingEnd = info3.edEnd;
        } else {
            endingEnd = null;
        }
        boolean inEnding = activity.isInInterval(position1, endingStart, endingEnd);
        SimpleExoPlayer player2 = activity.player;
        // The position is read again here and kept in currentPosition.
        long currentPosition = activity.currentPosition = player2.getCurrentPosition();
        if (activity.isPlaying) {
            // Each tick counts as one second, matching the 1000 ms repost delay.
            activity.startTime += 1000L;
        }
        TextView prevButtonTextView = activity.prevTextView;
        // The label switches at exactly 10000 ms: 9999 gets the first label and 10000 the second.
        prevButtonTextView.setText(currentPosition < 10000L ? "\uc774\uc804\ud654" : "\ucc98\uc74c\uc73c\ub85c");
        // inside the opening or ending, offer a skip to its end
        if (inOpening && !Objects.equals(activity.getSkipButton().getText(), "\uc624\ud504\ub2dd \uc2a4\ud0b5")) {
            Video video2 = activity.video;
            Video.PlaybackInfo info4;
            Integer skipTarget;
            if (video2 != null && (info4 = video2.playbackInfo) != null) {
                skipTarget = info4.opEnd;
            } else {
                skipTarget = null;
            }
            activity.showSkipButton("\uc624\ud504\ub2dd \uc2a4\ud0b5", skipTarget, true);
        }
        // If both sections match, this check runs second, so the ending label is the one left on
        // screen.
        if (inEnding && !Objects.equals(activity.getSkipButton().getText(), "\uc5d4\ub529 \uc2a4\ud0b5")) {
            Video video2 = activity.video;
            Video.PlaybackInfo info4;
            Integer skipTarget;
            if (video2 != null && (info4 = video2.playbackInfo) != null) {
                skipTarget = info4.edEnd;
            } else {
                skipTarget = null;
            }
            activity.showSkipButton("\uc5d4\ub529 \uc2a4\ud0b5", skipTarget, true);
        }
        // Outside both sections the button is cleared with an empty label and target 0.
        if (!inOpening && !inEnding) {
            activity.showSkipButton("", 0, false);
        }
        // run again in one second
        Handler handler = activity.handler;
        handler.postDelayed(this, 1000L);
    }
}

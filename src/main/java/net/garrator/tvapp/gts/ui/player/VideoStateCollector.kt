/*
 * Turns each ApiResult from the player's video flow into screen state: a success starts playback,
 * and an error logs and shows a toast. start writes straight into PlayerActivity's fields (video,
 * totalPlayTime, player, the button listeners, the handler task and disposable), so the activity,
 * its listeners and this collector all share that state. A fresh SimpleExoPlayer is built for
 * every delivered video, which is why tests detect an episode switch by the player instance
 * changing.
 */
package net.garrator.tvapp.gts.ui.player

import android.view.View
import app.player.async.NextEpisodeClickListener
import app.player.async.PlaybackProgressUpdater
import app.player.async.PlayerButtonClickListener
import app.player.async.PlayerFocusForceListener
import app.player.async.PlayerFocusListener
import app.player.async.PlayerFocusedFlagListener
import app.player.async.PlayerLockFocusListener
import app.player.async.PlayerTickConsumer
import app.player.async.PreviousEpisodeClickListener
import app.util.CommonUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.util.MimeTypes
import kotlinx.coroutines.flow.FlowCollector
import net.garrator.tvapp.gts.model.Video
import network.api.ApiResult
import timber.log.Timber

/**
 * Starts each video that PlayerViewModel.playerState delivers: a protected stream plays its DASH
 * URL with Widevine DRM, the widevine token going to the licence server in drmCustomDataHeader;
 * without protected info the public preview plays. Empty is ignored.
 */
class VideoStateCollector(
    private val activity: PlayerActivity,
    private val isAutoPlay: Boolean,
) : FlowCollector<ApiResult<Video>> {
    override suspend fun emit(value: ApiResult<Video>) {
        // A Success whose data is null does nothing, just like Empty.
        when (value) {
            is ApiResult.Success -> value.data?.let { start(it) }
            is ApiResult.Error -> {
                Timber.e("fetchVideo error: ${value.message}")
                CommonUtils.showToast(
                    activity,
                    "\uc77c\uc2dc\uc801\uc778 \uc624\ub958\ub85c \uc7ac\uc0dd\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694."
                )
                // Hides the buffering indicator so the failed load does not keep showing progress.
                activity.bufferingView.hide()
            }
            is ApiResult.Empty -> {}
        }
    }

    /**
     * with(activity) makes every unqualified name below an activity member, so these assignments
     * change PlayerActivity state rather than create locals.
     */
    private fun start(video: Video) = with(activity) {
        this.video = video
        // A new video opens a new play log, so its total play time starts again.
        totalPlayTime = 0L

        val protectedInfo = video.protectedStreamingInfo
        // The MPD MIME type is set before branching, so the preview URL is also treated as DASH.
        val mediaItem = MediaItem.Builder().setMimeType(MimeTypes.APPLICATION_MPD)
        if (protectedInfo != null) {
            mediaItem.setUri(protectedInfo.dashUrl)
                .setDrmUuid(C.WIDEVINE_UUID)
                .setDrmLicenseUri(licenseUrl)
                .setDrmLicenseRequestHeaders(mapOf(drmCustomDataHeader to protectedInfo.widevineToken))
        } else {
            mediaItem.setUri(video.publicStreamingInfo.dashPreviewUrl)
        }
        player = SimpleExoPlayer.Builder(this).build().also {
            it.addListener(PlaybackListener())
            it.setMediaItem(mediaItem.build())
            // Playback begins by itself once prepared only when isAutoPlay is true; otherwise the
            // player waits paused.
            it.playWhenReady = isAutoPlay
            it.prepare()
        }
        playerView.player = player

        // Titles come from the episode list already loaded. If episodes is null or episodeId is
        // not in it, indexOfFirst gives -1, getOrNull(-1) is null, and the title views keep their
        // text.
        val results = episodes?.results.orEmpty()
        val index = results.indexOfFirst { it.id == episodeId }
        results.getOrNull(index)?.let {
            itemTitleView.text = it.title
            episodeTitleView.text = it.subject
        }
        backButton.setOnClickListener(PlayerButtonClickListener(this))
        prevButton.setOnClickListener(PreviousEpisodeClickListener(index, this))
        // A next episode exists only below the last index. With three episodes, index 1 gives
        // true, index 2 gives false, and -1 gives false. Without one, the click listener is
        // removed and the button's parent is GONE, as PlayerTest checks for episode 103.
        val hasNext = index in 0 until results.size - 1
        nextButton.setOnClickListener(if (hasNext) NextEpisodeClickListener(this, index) else null)
        (nextButton.parent as View).visibility = if (hasNext) View.VISIBLE else View.GONE

        playButton.onFocusChangeListener = PlayerFocusForceListener(this)
        pauseButton.onFocusChangeListener = PlayerFocusForceListener(this)
        prevButton.onFocusChangeListener = PlayerFocusListener(this)
        nextButton.onFocusChangeListener = PlayerFocusListener(this)
        skipButton.onFocusChangeListener = PlayerFocusedFlagListener(this)
        progressBar.onFocusChangeListener = PlayerLockFocusListener(this)

        // These run once per started video. The updater is posted to the activity's handler, and
        // the subscription of PlayerTickConsumer to positionRelay is kept in disposable.
        handler.post(PlaybackProgressUpdater(this))
        disposable = positionRelay.subscribe(PlayerTickConsumer(this))
    }
}

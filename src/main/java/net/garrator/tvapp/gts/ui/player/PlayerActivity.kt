/*
 * Runs a video player screen on a TV: it reads the item and episode ids from the launching intent,
 * loads the episode list, then loads and plays one episode's video with an ExoPlayer instance.
 * Remote-control keys pass through dispatchKeyEvent, which handles skipping, play/pause and
 * stepped seeking before handing the rest to the PlayerView. A listener on the player moves on to
 * the next episode when playback ends. Play progress is sent as a play log, and the server's error
 * codes can reload the video or close the screen. Before any video is fetched, canPlayEpisode
 * checks the episode's access type and sets a result message if it cannot play.
 */
package net.garrator.tvapp.gts.ui.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.player.async.FetchEpisodesJob
import app.player.async.PlayerViewModel
import app.util.CommonUtils
import net.garrator.tvapp.gts.R
import net.garrator.tvapp.gts.model.Episode
import net.garrator.tvapp.gts.model.PlayLogError
import net.garrator.tvapp.gts.model.PlayLogParams
import net.garrator.tvapp.gts.model.Video
import net.garrator.tvapp.gts.network.model.ListResponse
import org.koin.androidx.viewmodel.ext.android.viewModel

class PlayerActivity : AppCompatActivity() {
    lateinit var playerView: PlayerView
    lateinit var bufferingView: ContentLoadingProgressBar
    lateinit var itemTitleView: TextView
    lateinit var backButton: ImageButton
    lateinit var placeholderView: ImageView
    lateinit var episodeTitleView: TextView
    lateinit var episodeInfoLayout: ViewGroup
    lateinit var positionInfoLayout: LinearLayout
    lateinit var progressBar: DefaultTimeBar

    lateinit var playButton: ImageButton
    lateinit var pauseButton: ImageButton
    lateinit var prevButton: ImageButton
    lateinit var prevTextView: TextView
    lateinit var nextButton: ImageButton
    lateinit var skipButton: Button

    /**
     * Set while the custom controls are shown; it decides whether buffering shows a spinner and
     * whether the D-pad seeks and toggles playback.
     */
    @JvmField var controlsVisible = false
    /**
     * Main-thread handler; releasePlayer removes all of its pending callbacks and messages.
     */
    @JvmField val handler: Handler = Handler()
    private var hideTask: Runnable? = null

    // While set, DPAD_CENTER jumps to skipPositionMs.
    @JvmField var isSkipAvailable = false

    /**
     * True from the first key-down of a seek key until its key-up, so the start position is taken
     * only once per press.
     */
    private var isKeyHeld = false

    /**
     * Set once a seek key reports a long press; playback is resumed on key-up only when this is
     * set.
     */
    private var isLongPressed = false

    /**
     * Seek target built up across repeated key events, starting from currentPosition, so steps add
     * up from that snapshot.
     */
    private var seekPosition = 0L

    /**
     * Wall-clock time of the last seek step, used to throttle steps in handleSeekKey.
     */
    private var lastSeekTime = 0L

    /**
     * Target of the skip jump in milliseconds, set by showSkipButton.
     */
    private var skipPositionMs = 0L

    @JvmField var episodes: ListResponse<Episode>? = null
    @JvmField var video: Video? = null
    private var itemId: Int? = null
    @JvmField var episodeId: Int? = null
    private var isMovie: Boolean? = null
    private var isSvod: Boolean? = null

    private var fetchItemJob: Job? = null
    private var fetchVideoJob: Job? = null

    val viewModel: PlayerViewModel by viewModel()

    /**
     * Playback state and the two times that reportPlayLog sends; currentPosition also seeds
     * seeking.
     */
    @JvmField var isPlaying: Boolean = false
    @JvmField var totalPlayTime: Long = 0L
    @JvmField var currentPosition: Long = 0L

    val drmCustomDataHeader = "pallycon-customdata-v2"
    val licenseUrl = "https://license.pallycon.com/ri/licenseManager.do"

    /**
     * Emits once a minute; the subscription kept in disposable is disposed in releasePlayer.
     */
    val positionRelay: Observable<Long> =
        Observable.interval(1, TimeUnit.MINUTES)

    var disposable: Disposable? = null

    @JvmField var player: SimpleExoPlayer? = null

    /**
     * Sends a final play log with isEnd set before the player is released, so the server gets the
     * last times; it also stops the minute ticker and drops queued handler work.
     */
    fun releasePlayer() {
        reportPlayLog(isEnd = true)
        disposable?.dispose()
        handler.removeCallbacksAndMessages(null)
        player?.apply {
            release()
        }
    }

    inner class PlaybackListener : Player.EventListener {
        /**
         * The spinner shows on buffering only while the controls are hidden, and becoming ready
         * starts playback and reveals the position info.
         */
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> {
                    if (!controlsVisible) {
                        bufferingView.visibility = View.VISIBLE
                    }
                }
                Player.STATE_READY -> {
                    bufferingView.visibility = View.INVISIBLE
                    positionInfoLayout.visibility = View.VISIBLE
                    player!!.playWhenReady = true
                }
                Player.STATE_ENDED -> {
                    // indexOfFirst gives -1 when the current episode is missing, so that case
                    // plays results[0]. If index is 2 and count is 5, results[3] becomes episodeId
                    // before fetchVideo, which matters because canPlayEpisode reads the field.
                    episodes?.also { episodes ->
                        val index = episodes.results.indexOfFirst { it.id == episodeId }
                        // Move on to the next episode unless this was the last one.
                        if (index != episodes.count - 1) {
                            releasePlayer()
                            val nextEpisodeId = episodes.results[index + 1].id
                            episodeId = nextEpisodeId
                            fetchVideo(nextEpisodeId)
                        }
                    }
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            this@PlayerActivity.isPlaying = isPlaying
            // The label is taken as child 1 of the play button's grandparent, so the layout must
            // keep that nesting and order; the label text alternates between a pause text and a
            // play text.
            val playButtonParent = playButton.parent.parent as ViewGroup
            val textView = playButtonParent.getChildAt(1) as TextView
            if (isPlaying) {
                textView.text = "일시정지"
            } else {
                textView.text = "재생"
            }
        }
    }

    /**
     * Builds an error handler bound to isEnd; errors are handled only for the final report, and
     * codes not listed are ignored.
     */
    private val handlePlayLogError = fun(isEnd: Boolean, activity: PlayerActivity) =
        { error: PlayLogError ->
            if (isEnd) {
                when (error.code) {
                    "PLAYBACK_EXPIRED", "TOTAL_PLAY_TIME_INVALID" -> {
                        // Expired or invalid play time reloads the same episode with auto-play on,
                        // which is skipped when episodeId is null.
                        activity.episodeId?.also { episodeId ->
                            activity.fetchVideo(episodeId, true)
                        }
                    }
                    "TOTAL_PLAY_TIME_DECREASED" -> {
                        // Nothing to do for this error.
                    }
                    "PLAYBACK_DEACTIVATED" -> {
                        // Another device took over playback, so a notice is shown and the screen
                        // is closed.
                        CommonUtils.showToast(
                            activity,
                            "다른 기기에서 재생을 시도하여 시청을 종료합니다.\nTV에서 다시 재생하시면 이어보실 수 있습니다."
                        )
                        activity.onBackPressed()
                    }
                }
            }
        }

    /**
     * Does nothing until a video has been loaded; times are sent through CommonUtils.formatDuration.
     */
    fun reportPlayLog(isEnd: Boolean) {
        // Both times are converted by CommonUtils.formatDuration before being placed in
        // PlayLogParams with the end flag.
        video?.also { video ->
            val totalPlayTimeIso = CommonUtils.formatDuration(totalPlayTime)
            val currentPositionIso = CommonUtils.formatDuration(currentPosition)
            viewModel.sendPlayLog(
                video.playLogId,
                PlayLogParams(totalPlayTimeIso, currentPositionIso, isEnd),
                handlePlayLogError(isEnd, this@PlayerActivity)
            )
        }
    }

    fun showSkipButton(message: String, seconds: Int, animate: Boolean) {
        // Seconds become milliseconds, e.g. 90 gives 90000; the multiply is done in Int before
        // widening.
        skipPositionMs = (seconds * 1000).toLong()
        skipButton.text = message
        skipButton.apply {
            // Without animate the button is hidden but skipPositionMs is still updated;
            // isSkipAvailable is not touched here, and dispatchKeyEvent checks only that flag.
            if (animate) {
                background = ContextCompat.getDrawable(this@PlayerActivity, R.drawable.skip_background)
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        val exoFrame = findViewById<FrameLayout>(R.id.exo_frame)
        playerView = findViewById(R.id.exo_player)
        val controller = findViewById<PlayerControlView>(R.id.exo_controller)
        bufferingView = findViewById(R.id.custom_buffering)
        itemTitleView = findViewById(R.id.item_title)
        episodeTitleView = findViewById(R.id.episode_title)
        episodeInfoLayout = findViewById(R.id.episode_info_layout)
        positionInfoLayout = findViewById(R.id.position_info_layout)
        positionInfoLayout.visibility = View.INVISIBLE

        progressBar = findViewById(R.id.exo_progress)
        pauseButton = findViewById<ImageButton>(R.id.exo_pause)
        playButton = findViewById<ImageButton>(R.id.exo_play)
        prevButton = findViewById<ImageButton>(R.id.custom_exo_prev)
        prevTextView = findViewById<TextView>(R.id.custom_exo_prev_text)
        nextButton = findViewById<ImageButton>(R.id.custom_exo_next)
        val skipLayout = findViewById<LinearLayout>(R.id.custom_skip_layout)
        skipButton = findViewById<Button>(R.id.custom_skip_button)
        backButton = findViewById<ImageButton>(R.id.custom_back_button)
        // Created in code with full-size LinearLayout params rather than found in the layout.
        placeholderView = ImageView(this)

        placeholderView.apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val extras = intent.extras
        // Bundle.getInt and getBoolean return 0 or false for missing keys, so these fields are
        // null only when the intent has no extras at all, and then nothing is fetched.
        itemId = extras?.getInt("itemId")
        episodeId = extras?.getInt("episodeId")
        isMovie = extras?.getBoolean("isMovie")
        isSvod = extras?.getBoolean("isSvod")

        itemId?.also { itemId ->
            if (canPlayEpisode()) {
                fetchItemJob?.apply {
                    if (!isCancelled) cancel()
                }
                fetchItemJob = lifecycleScope.launch {
                    // FetchEpisodesCollector starts fetchVideo only after episodes are set, so its
                    // canPlayEpisode call can look up the episode's access type.
                    FetchEpisodesJob(this@PlayerActivity, itemId)()
                }
            } else onBackPressed()
        }
    }

    override fun onStop() {
        // Only pauses; the player is kept until onDestroy releases it.
        player?.playWhenReady = false
        super.onStop()
    }

    /**
     * Each step moves 5000 ms from the snapshot. A tap seeks once on key-down and its key-up
     * usually falls inside the 250 ms window; holding steps every 100 ms, which is up to about 50
     * s of media per second if key repeats arrive that fast.
     */
    private fun handleSeekKey(event: KeyEvent, isRewind: Boolean) {
        val isKeyUp = event.action == KeyEvent.ACTION_UP
        if (!isKeyUp && !isKeyHeld) {
            isKeyHeld = true
            seekPosition = currentPosition
            // Pauses only when the first down event is already a long press; later long-press
            // events only set isLongPressed.
            if (event.isLongPress) player?.playWhenReady = false
        }
        if (!isKeyUp && event.isLongPress) isLongPressed = true
        if (isKeyUp) {
            if (isLongPressed) {
                player?.playWhenReady = true
                isLongPressed = false
            }
            isKeyHeld = false
        }

        // Throttle seeking; steps come faster while the key is long-pressed.
        val now = System.currentTimeMillis()
        val updateInterval = if (isLongPressed) 100 else 250
        if (now - lastSeekTime > updateInterval) {
            playerView.showController()
            lastSeekTime = now
            seekPosition = (if (isRewind) {
                seekPosition - 5000
            } else {
                seekPosition + 5000
            }).also { player?.seekTo(it) }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keycode = event?.keyCode
        // While skipping is offered, both down and up of center are consumed, and the jump happens
        // only on key-up.
        if (isSkipAvailable && keycode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event?.action == KeyEvent.ACTION_UP) player!!.seekTo(skipPositionMs)
            return true
        }
        if (playerView.isControllerVisible && keycode == KeyEvent.KEYCODE_BACK) {
            playerView.hideController()
            return true
        }

        // Media keys are acted on and then still fall through to the PlayerView below.
        when (keycode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> player?.playWhenReady = true
            KeyEvent.KEYCODE_MEDIA_PAUSE -> player?.playWhenReady = false
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (player?.isPlaying != true) {
                    player?.playWhenReady = true
                    pauseButton.requestFocus()
                } else {
                    player?.playWhenReady = false
                }
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                handleSeekKey(event!!, false)
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                handleSeekKey(event!!, true)
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Key-up of up is always consumed; key-down hides the controls only when both
                // visibility flags agree.
                if (event?.action == KeyEvent.ACTION_UP) {
                    return true
                } else if (playerView.isControllerVisible && controlsVisible) {
                    if (event?.action == KeyEvent.ACTION_DOWN) {
                        playerView.hideController()
                    }
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left and right seek only while the custom controls are shown; otherwise the
                // PlayerView handles them, e.g. for focus moves.
                if (controlsVisible) {
                    handleSeekKey(event!!, true)
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (controlsVisible) {
                    handleSeekKey(event!!, false)
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (controlsVisible) {
                    // Toggles on key-up only; the key-down still reaches the PlayerView.
                    if (event?.action == KeyEvent.ACTION_UP) {
                        if (player!!.isPlaying) {
                            player!!.playWhenReady = false
                        } else {
                            player!!.playWhenReady = true
                            pauseButton.requestFocus()
                        }
                        return true
                    }
                }
            }
        }
        // Keys not consumed above go to the PlayerView first and to the activity's default
        // handling only if the view does not use them.
        return playerView.dispatchKeyEvent(event!!) || super.dispatchKeyEvent(event)
    }

    fun fadeView(view: View, visible: Boolean, isDoubleTextView: Boolean) {
        // The label is child 1 of the view's parent, or of its grandparent for buttons nested one
        // level deeper.
        val textView = ((
                if (isDoubleTextView) {
                    view.parent.parent
                } else {
                    view.parent
                }) as ViewGroup).getChildAt(1) as TextView

        (if (visible) {
            textView.animate().alpha(1.0f).setDuration(200).start()
            view.animate().alpha(1.0f)
        } else {
            textView.animate().alpha(0f).setDuration(200).start()
            view.animate().alpha(0.8f)
        }).setDuration(200).start()
    }

    fun fetchVideo(episodeId: Int, isAutoPlay: Boolean = false) {
        // The check reads the episodeId field, not the parameter, so callers set the field first.
        if (canPlayEpisode()) {
            // Any earlier fetch is cancelled so only the newest video request feeds the collector.
            fetchVideoJob?.apply {
                if (!isCancelled) cancel()
            }
            fetchVideoJob = lifecycleScope.launch {
                viewModel.fetchVideo(episodeId)
                viewModel.playerState.collect(VideoStateCollector(this@PlayerActivity, isAutoPlay))
            }
        } else onBackPressed()
    }

    private fun canPlayEpisode(): Boolean {
        val episode = episodes?.results?.find { it.id == episodeId }
        // Unknown episode or missing isSvod allows playback by default.
        if (episode == null || isSvod == null) return true
        // Checked in order: restricted access, expiry (checked only when accessType is null) by
        // parsing itemExpireDatetime as yyyy-MM-dd HH:mm:ss after turning T into a space, then
        // membership when isSvod is true, then pay-per-view; any non-null accessType other than
        // restricted_svod plays.
        val message = when {
            episode.accessType == "restricted_svod" -> "restricted_svod"
            episode.itemExpireDatetime != null && episode.accessType == null && SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                episode.itemExpireDatetime.replace("T", " ")
            )
                .compareTo(Date()) < 0 -> "expired_item"
            isSvod == true && episode.accessType == null -> "expired_membership"
            episode.accessType == null -> "tvod"
            else -> return true
        }
        // The reason travels back to the caller in the result intent; callers then call
        // onBackPressed.
        val intent = Intent()
        intent.putExtra("message", message)
        setResult(Activity.RESULT_OK, intent)
        return false
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Bounds are seconds and inclusive: start 10 and end 20 accept 10000 through 20000 ms, and a
     * null bound gives false.
     */
    fun isInInterval(position: Long, start: Int?, end: Int?): Boolean =
        start != null && end != null && (start * 1000 <= position && position <= end * 1000)

    companion object {
        const val DEFAULT_INT = 0
    }
}

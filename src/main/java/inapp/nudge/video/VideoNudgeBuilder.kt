/*
 * Builds the video widget of an in-app nudge. It takes a video URI from the media manager, reads
 * the video's size and audio flag with MediaMetadataRetriever, and sizes the video view to the
 * display mode while keeping the video's aspect ratio. A FrameLayout holds the video view, with an
 * overlay controller on top that carries play, pause and, for videos with audio, mute icons. The
 * video view's listeners drive playback: preparing stores the player, applies the volume, shows
 * the controller, resizes the view and plays; completion releases the player; an error dismisses
 * the nudge. The mediaPlayer and isMuted fields are shared state that links the mute icons,
 * setVolume and the prepare and completion callbacks.
 */
package inapp.nudge.video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import media.MediaManager
import widget.InAppVideoView
import icons.VideoControlIcons
import helpers.InAppHelper
import helpers.InAppUtils
import utils.ViewDimensionUtils
import listeners.VideoPlaybackListener
import model.InAppPayload
import model.InAppWidget
import model.ViewCreationMeta
import model.VideoMeta
import core.Dimension
import core.SdkInstance
import display.DisplayMode
import display.ParentOrientation
import style.ContainerStyle
import tracking.ClickTracker
import exceptions.MetadataException
import exceptions.RenderException
import java.io.IOException

/**
 * Only mediaManager and inAppWidget are kept as properties here; the other arguments are passed on
 * to NudgeBuilder.
 */
internal class VideoNudgeBuilder(
    context: Context,
    sdkInstance: SdkInstance,
    viewCreationMeta: ViewCreationMeta,
    inAppPayload: InAppPayload,
    private val mediaManager: MediaManager,
    scale: Float,
    private val inAppWidget: InAppWidget,
) : NudgeBuilder(sdkInstance, context, viewCreationMeta, inAppPayload, scale) {
    private val mTag = "InApp_8.6.0_VideoNudgeBuilder"

    /**
     * One video view per builder; the controller, the listeners and the sizing code all refer to
     * this same instance.
     */
    private val videoView = InAppVideoView(sdkInstance, context)
    /**
     * Null before the video is prepared and again after it completes; playVideo uses this to
     * choose between resume and start.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The last mute state the user chose; it is kept while no player exists so the next prepare
     * can apply it.
     */
    private var isMuted = false

    /**
     * Builds the root layout with the video view and its controller and wires every playback
     * listener. A missing URI throws RenderException, and any metadata failure surfaces as
     * MetadataException from getVideoMeta.
     */
    @Throws(IOException::class, MetadataException::class, RenderException::class)
    override fun createVideoView(
        parentOrientation: ParentOrientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: Dimension,
    ): View {
        sdkInstance.logger.log { "$mTag createView() : Will create video widget: $inAppWidget" }
        val containerStyle = containerStyle()
        applyOrientation(this.parentOrientation())
        val rootLayout = FrameLayout(context())

        //get Video uri
        val videoUri =
            mediaManager.getVideoUri(inAppWidget.media.url ?: "", campaignPayload().campaignId)
                ?: throw RenderException(
                    "Error while fetching video from url: ${inAppWidget.media.url}",
                )

        // Errors go to onVideoError, which dismisses the whole nudge instead of leaving a broken
        // video on screen.
        videoView.setOnErrorListener { _, type, extra ->
            onVideoError(primaryContainerLayout, type, extra)
        }
        sdkInstance.logger.log { "$mTag createView(): videoUri: $videoUri" }
        //initializing video view and setting video uri
        videoView.setVideoURI(videoUri)

        // The file's metadata is read separately from the player so that the view can be sized
        // before the player has prepared.
        val metadata = getVideoMeta(videoUri)

        val campaignViewDimension =
            ViewDimensionUtils.getCampaignViewDimensions(viewCreationMeta().deviceDimensions, containerStyle)

        sdkInstance.logger.log { "$mTag createView(): Campaign Dimension: $campaignViewDimension" }
        sdkInstance.logger.log { "$mTag createView(): Video Dimension: ${metadata.dimension}" }

        // video dimensions based on the display mode
        when (displayMode()) {
            DisplayMode.FULLSCREEN -> {
                val fullScreenDimensions = getFullscreenDimension(containerStyle)
                sdkInstance.logger.log { "$mTag createView(): fullScreen dimension: $fullScreenDimensions" }
                campaignViewDimension.width = fullScreenDimensions.width
                campaignViewDimension.height =
                    metadata.dimension.height * campaignViewDimension.width / metadata.dimension.width
            }
            DisplayMode.MINIMISED -> {
                sdkInstance.logger.log { "$mTag createView(): setting displaySize: minimised" }
                campaignViewDimension.height =
                    metadata.dimension.height * campaignViewDimension.width / metadata.dimension.width
            }
            else -> {}
        }

        sdkInstance.logger.log { "$mTag createView(): final computed dimension: $campaignViewDimension" }
        // Only the width is reduced, and only after the height is derived. Example: a width of
        // 1000 with toExclude.width 40 gives a view 960 wide at the height computed for 1000.
        campaignViewDimension.width -= toExclude.width
        val videoViewLayoutParams =
            FrameLayout.LayoutParams(campaignViewDimension.width, campaignViewDimension.height)
                .apply { gravity = Gravity.CENTER }
        videoView.layoutParams = videoViewLayoutParams
        rootLayout.addView(videoView)

        // The controller is added to rootLayout after the video view, so FrameLayout draws its
        // icons above the video.
        val controllerLayout =
            getVideoController(primaryContainerLayout, rootLayout, metadata, displayMode())

        // This captures campaignViewDimension after the toExclude reduction; onVideoPrepared adds
        // that width back in minimised mode.
        videoView.setOnPreparedListener { player ->
            onVideoPrepared(
                metadata,
                controllerLayout,
                containerStyle,
                campaignViewDimension,
                toExclude,
                player,
            )
        }
        // A tap anywhere on the widget shows the controller again after it was hidden on
        // completion.
        rootLayout.setOnClickListener {
            ClickTracker.onClickEnter(it)
            try {
                onContainerClicked(controllerLayout, it)
            } finally {
                ClickTracker.onClickExit()
            }
        }
        videoView.setOnCompletionListener { player -> onVideoCompleted(controllerLayout, player) }
        rootLayout.addView(controllerLayout)

        // Weight and gravity apply only when rootLayout sits inside a LinearLayout.
        val layoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                weight = 0.9f
                gravity = Gravity.CENTER
            }
        rootLayout.layoutParams = layoutParams
        sdkInstance.logger.log { "$mTag createView() : created widget: $inAppWidget" }
        return rootLayout
    }

    /**
     * Builds the hidden overlay. Play and pause share the centre and only one of them is shown at
     * a time. Mute icons are added only when the metadata reports audio.
     */
    private fun getVideoController(
        primaryContainerLayout: RelativeLayout,
        rootView: FrameLayout,
        videoMeta: VideoMeta,
        displayMode: DisplayMode,
    ): FrameLayout {
        sdkInstance.logger.log { "$mTag getVideoController() : Will create video controller" }
        val videoControllerLayout =
            FrameLayout(context())
        val playButton = createIcon(Gravity.CENTER, VideoControlIcons.PLAY)
        playButton.setOnClickListener {
            ClickTracker.onClickEnter(it)
            try {
                playVideo(it)
            } finally {
                ClickTracker.onClickExit()
            }
        }
        // Both playback icons start hidden; the playback listener below makes one of them visible
        // once playback starts or pauses.
        playButton.visibility = View.GONE
        videoControllerLayout.addView(playButton)

        val pauseButton = createIcon(Gravity.CENTER, VideoControlIcons.PAUSE)
        pauseButton.setOnClickListener {
            ClickTracker.onClickEnter(it)
            try {
                pauseVideo(it)
            } finally {
                ClickTracker.onClickExit()
            }
        }
        pauseButton.visibility = View.GONE
        videoControllerLayout.addView(pauseButton)

        // Each callback checks the real isPlaying state, so a start that didn't begin playing, or
        // a pause while still playing, leaves the icons as they are.
        videoView.setVideoPlaybackListener(object :
            VideoPlaybackListener {
            override fun onStart() {
                if (!videoView.isPlaying) return
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }

            override fun onPause() {
                if (videoView.isPlaying) return
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        })

        // A silent video gets no mute icons, and onVideoPrepared keeps its volume at 0.
        if (videoMeta.hasAudio) {
            val muteIcon = createIcon(Gravity.START or Gravity.BOTTOM, VideoControlIcons.MUTE)
            val unmutedIcon =
                createIcon(Gravity.START or Gravity.BOTTOM, VideoControlIcons.UNMUTE)
            muteIcon.setOnClickListener {
                ClickTracker.onClickEnter(it)
                try {
                    muteVideo(muteIcon, unmutedIcon, it)
                } finally {
                    ClickTracker.onClickExit()
                }
            }
            unmutedIcon.setOnClickListener {
                ClickTracker.onClickEnter(it)
                try {
                    unmuteVideo(muteIcon, unmutedIcon, it)
                } finally {
                    ClickTracker.onClickExit()
                }
            }
            videoControllerLayout.addView(muteIcon)
            videoControllerLayout.addView(unmutedIcon)
            // Starts the icons in the same state unmuteVideo leaves them, matching isMuted's
            // initial false.
            updateMuteIcons(false, muteIcon, unmutedIcon)
        }

        addControllerLayout(
            primaryContainerLayout,
            rootView,
            videoMeta.dimension,
            displayMode,
            videoControllerLayout,
            videoView,
        )
        val layoutParams =
            FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ).apply { gravity = Gravity.CENTER }
        videoControllerLayout.layoutParams = layoutParams
        // The controller stays hidden until the video is prepared or the widget is tapped.
        videoControllerLayout.visibility = View.GONE
        sdkInstance.logger.log { "$mTag getVideoController() : completed" }
        return videoControllerLayout
    }

    /**
     * Any failure while reading, including a missing width or height or a non-numeric value that
     * toInt rejects, is caught, logged and rethrown as one MetadataException. The retriever is
     * released on every path.
     */
    @Throws(IOException::class, MetadataException::class)
    private fun getVideoMeta(videoUri: Uri): VideoMeta {
        sdkInstance.logger.log { "$mTag getVideoMeta() : uri: $videoUri" }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context(), videoUri)
            val widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?: throw MetadataException("unable to parse video width")
            val heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?: throw MetadataException("unable to parse video height")
            // Audio counts as present only when the key reads "yes" in any letter case; null or
            // any other value gives false.
            val hasAudio =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                    ?.equals("yes", ignoreCase = true) == true
            val videoMeta = VideoMeta(
                Dimension(
                    widthString.toInt(),
                    heightString.toInt(),
                ),
                hasAudio,
            )
            sdkInstance.logger.log { "$mTag getVideoMeta() : metadata: $videoMeta" }
            return videoMeta
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$mTag unable to fetch video dimensions" }
            throw MetadataException("unable to fetch video dimensions")
        } finally {
            retriever.release()
        }
    }


    /**
     * Muting sets both channels to 0; unmuting restores both to full volume 1. Without a prepared
     * player the state is only kept, for onVideoPrepared to apply.
     */
    private fun setVolume(isMuted: Boolean) {
        sdkInstance.logger.log { "$mTag setVolume(): will try to update the media state to isMute=$isMuted" }
        this.isMuted = isMuted
        val volume = if (isMuted) 0F else 1F
        mediaPlayer?.setVolume(volume, volume)
        sdkInstance.logger.log { "$mTag setVolume(): updated media state to isMute=$isMuted" }
    }

    /**
     * Builds the campaign's in-app data and asks the view handler to dismiss the nudge's
     * container. Any throwable is logged and swallowed, so a failed dismissal does not escape the
     * task.
     */
    private fun dismissVideoNudge(relativeLayout: RelativeLayout) {
        try {
            sdkInstance.logger.log(1) { "$mTag createView(): onErrorListener(): handling error" }
            val viewHandler = InAppHelper.get(sdkInstance).getViewHandler()
            val inAppData =
                InAppUtils.buildInAppData(campaignPayload(), sdkInstance)
            sdkInstance.logger.log { "$mTag createView(): onErrorListener(): dismiss ${campaignPayload().campaignId}" }
            viewHandler.dismissNudge(context(), inAppData, relativeLayout)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$mTag createView(): onErrorListener(): " }
        }
    }

    private fun onVideoError(primaryContainerLayout: RelativeLayout, type: Int, extra: Int): Boolean {
        sdkInstance.logger.log(1) { "$mTag createView(): onErrorListener(): error type:$type, extra: $extra" }
        // Dismissal runs through the task handler, not inside the player callback. Returning true
        // marks the error as handled, so MediaPlayer does not call the completion listener as
        // well.
        sdkInstance.taskHandler.executeRunnable { dismissVideoNudge(primaryContainerLayout) }
        return true
    }

    /**
     * Resizes the view with the player's own video size, sets the volume and starts playback.
     * Example: a 720x1280 video in fullscreen at a width of 1080 gets a height of 1080 * 1280 /
     * 720 = 1920.
     */
    private fun onVideoPrepared(
        metaData: VideoMeta,
        controllerLayout: FrameLayout,
        containerStyle: ContainerStyle,
        campaignViewDimension: Dimension,
        toExclude: Dimension,
        player: MediaPlayer,
    ) {
        sdkInstance.logger.log {
            "$mTag createView(): onPrepareListener(): currentPosition= ${player.currentPosition} videoHeight= ${player.videoHeight} videoWidth= ${player.videoWidth} aspectRatio= ${(player.videoWidth/player.videoHeight.toFloat())}"
        }
        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        // mediaPlayer is set here and cleared on completion; a click on the nudge can show the
        // mute icons before then, so setVolume keeps their state for this call to apply.
        mediaPlayer = player
        // Silent videos play at volume 0. Videos with audio play at the volume the mute icons
        // show: unmuted as the controller is built, until the user mutes.
        setVolume(!metaData.hasAudio || isMuted)

        // The controller is shown once the video is ready, so its icons appear with the first
        // frame.
        toggleControllerVisibility(controllerLayout, true)

        when (displayMode()) {
            DisplayMode.FULLSCREEN -> {
                val fullscreenDimension = getFullscreenDimension(containerStyle)
                videoView.layoutParams.width = fullscreenDimension.width
                videoView.layoutParams.height = fullscreenDimension.width * player.videoHeight / player.videoWidth
                sdkInstance.logger.log { "$mTag createView(): onPrepareListener(): fullscreen dimensions: $fullscreenDimension" }
            }

            DisplayMode.MINIMISED -> {
                // Adds back the width removed in createVideoView. Example: 960 + 40 restores a
                // width of 1000.
                videoView.layoutParams.width = campaignViewDimension.width + toExclude.width
                videoView.layoutParams.height = campaignViewDimension.height
                sdkInstance.logger.log { "$mTag createView(): onPrepareListener(): minimised dimensions: $campaignViewDimension" }
            }

            else -> {}
        }

        // Playback starts only after the scaling, volume and size are set.
        videoView.play()
    }

    /**
     * Shows the controller; the tapped view is not used.
     */
    private fun onContainerClicked( controllerLayout: FrameLayout, view: View) {
        toggleControllerVisibility(
            controllerLayout,
            true
        )
    }

    private fun onVideoCompleted(controllerLayout: FrameLayout, player: MediaPlayer) {
        sdkInstance.logger.log { "$mTag createView(): setOnCompletion(): " }
        videoView.pause()
        // The player is released on completion; play opens the video again.
        videoView.release()
        // With the player cleared, setVolume only records the mute state, and the next play goes
        // through resume.
        mediaPlayer = null
        // The controller is hidden after completion, until a tap on the widget shows it again.
        toggleControllerVisibility(controllerLayout, false)
    }

    /**
     * After completion there is no player, so resume opens the video again. That sends it through
     * onVideoPrepared once more, which resizes the view, restores the volume and plays. With a
     * live player, start just continues playback.
     */
    private fun playVideo(view: View) {
        if (mediaPlayer == null) videoView.resume() else videoView.start()
    }

    private fun pauseVideo(view: View) {
        videoView.pause()
    }

    /**
     * The volume is set before the icons change, so the recorded state matches what the icons show
     * even when no player exists yet.
     */
    private fun muteVideo(muteIconView: ImageView, unmuteIconView: ImageView, view: View) {
        setVolume(true)
        updateMuteIcons(
            true,
            muteIconView,
            unmuteIconView
        )
    }

    /**
     * Restores full volume on a live player, or records the unmuted state for the next prepare,
     * and then shows the unmuted icon state.
     */
    private fun unmuteVideo(muteIconView: ImageView, unmuteIconView: ImageView, view: View) {
        setVolume(false)
        updateMuteIcons(
            false,
            muteIconView,
            unmuteIconView
        )
    }
}

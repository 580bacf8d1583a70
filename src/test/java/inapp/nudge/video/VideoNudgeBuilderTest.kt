/*
 * Tests VideoNudgeBuilder on a 1080x1920 device with scale 1, a campaign style of 50% by 40%, and
 * 40 pixels of width excluded. Each test downloads a local file through MediaManager and registers
 * decoder metadata for its Uri with the shadow retriever. It then builds the nudge and fires the
 * prepared, completion or error callbacks by hand. Sizes, the controller's visibility, the visible
 * icons and the player's shadow volume are checked before and after those callbacks.
 */
package inapp.nudge.video

import android.app.Activity
import android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import core.Dimension
import core.SdkInstance
import display.DisplayMode
import display.ParentOrientation
import exceptions.MetadataException
import exceptions.RenderException
import icons.VideoControlIcons
import media.MediaManager
import model.InAppPayload
import model.InAppWidget
import model.Media
import model.ViewCreationMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers
import style.ContainerStyle
import widget.InAppVideoView

@RunWith(RobolectricTestRunner::class)
class VideoNudgeBuilderTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdkInstance = SdkInstance()
    private val mediaManager = MediaManager(activity, sdkInstance)
    private val primaryContainer = RelativeLayout(activity)
    private lateinit var root: FrameLayout
    private lateinit var videoView: InAppVideoView
    private lateinit var player: MediaPlayer

    /** Builds a nudge on a 1080x1920 device for a video whose decoder reports the given metadata. */
    private fun build(mode: DisplayMode, width: String? = "1920", hasAudio: String = "yes", url: String? = null) {
        // The file's text is never decoded; what the decoder reports comes only from the metadata
        // registered below.
        val videoUrl = url ?: folder.newFile().apply { writeText("video") }.toURI().toString()
        // The copy is cached by campaign id, so a second build in the same test gets the first
        // copy's Uri back. An empty url makes URL() throw inside getVideoUri, which then returns
        // null, and no metadata is registered.
        val copy = mediaManager.getVideoUri(videoUrl, "campaign")?.toString()
        if (copy != null) {
            // A null width leaves the width key unregistered, which aMissingVideoOrWidthFails
            // expects to end in a MetadataException.
            width?.let { ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_WIDTH, it) }
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_HEIGHT, "1080")
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_HAS_AUDIO, hasAudio)
        }
        val builder = VideoNudgeBuilder(
            activity, sdkInstance, ViewCreationMeta(Dimension(1080, 1920)),
            InAppPayload("campaign", ContainerStyle(50.0, 40.0), mode), mediaManager, 1f,
            InAppWidget(Media(videoUrl)),
        )
        root = builder.createVideoView(ParentOrientation.PORTRAIT, primaryContainer, Dimension(40, 0)) as FrameLayout
        videoView = root.getChildAt(0) as InAppVideoView
    }

    private fun prepare() {
        // Each call uses a fresh player and keeps it in the field, so the volume checks always
        // read the player from the latest preparation.
        player = MediaPlayer()
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1920)
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 1080)
        shadowOf(videoView).onPreparedListener.onPrepared(player)
    }

    /**
     * This is a getter rather than a stored value, because each build replaces the root.
     */
    private val controller get() = root.getChildAt(1) as FrameLayout

    private fun controls() = (0 until controller.childCount).map { controller.getChildAt(it) as ImageView }

    private fun iconOf(view: ImageView) =
        VideoControlIcons.entries.first { it.drawable == shadowOf(view.drawable).createdFromResId }

    /** The controls that show, by icon. */
    private fun shown() = controls().filter { it.visibility == View.VISIBLE }.map(::iconOf)

    /**
     * Picks the control from all of them, not only the visible ones, and performClick runs its
     * listener either way.
     */
    private fun click(icon: VideoControlIcons) = controls().first { iconOf(it) == icon }.performClick()

    private fun size() = videoView.layoutParams.width to videoView.layoutParams.height

    @Test
    fun createVideoViewBuildsAPlayingNudgeWithItsControls() {
        build(DisplayMode.FULLSCREEN)
        // Before preparation, the width is 1080 minus the 40 excluded, giving 1040. The height 607
        // is 1080 * 1080 / 1920 = 607.5, truncated.
        assertEquals(1040 to 607, size())
        assertEquals(View.GONE, controller.visibility)
        prepare()
        assertEquals(View.VISIBLE, controller.visibility)
        assertTrue(videoView.isPlaying)
        assertEquals(listOf(VideoControlIcons.PAUSE, VideoControlIcons.MUTE, VideoControlIcons.MINIMISE), shown())
        // After preparation the full 1080 width is used, and the height stays 607.
        assertEquals(1080 to 607, size())
    }

    @Test
    fun theVideoIsSizedByDisplayMode() {
        build(DisplayMode.MINIMISED)
        // The minimised width is 50% of 1080, which is 540; minus 40 it gives 500. The height is
        // 1080 * 540 / 1920 = 303.75, truncated to 303.
        assertEquals(500 to 303, size())
        prepare()
        assertEquals(540 to 303, size())
        click(VideoControlIcons.FULLSCREEN)
        // The switch control resizes the view from the width alone: 1080 for fullscreen, or the
        // campaign width 540 after minimising, each scaled by 1080 / 1920.
        assertEquals(1080 to 607, size())
        click(VideoControlIcons.MINIMISE)
        assertEquals(540 to 303, size())

        build(DisplayMode.DEFAULT)
        prepare()
        // The default mode gives 500 wide and 768 high, which is 40% of 1920. It gets no switch
        // control, because addControllerLayout returns early for that mode.
        assertEquals(500 to 768, size())
        assertEquals(listOf(VideoControlIcons.PAUSE, VideoControlIcons.MUTE), shown())
    }

    @Test
    fun playPauseAndMuteControlsSwap() {
        build(DisplayMode.FULLSCREEN)
        prepare()
        click(VideoControlIcons.PAUSE)
        assertEquals(VideoControlIcons.PLAY, shown().first())
        click(VideoControlIcons.PLAY)
        assertEquals(VideoControlIcons.PAUSE, shown().first())
        // Volume is read from the shadow player: 1 means sound and 0 means muted.
        assertEquals(1f, shadowOf(player).leftVolume)
        click(VideoControlIcons.MUTE)
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(VideoControlIcons.UNMUTE, shown()[1])
        click(VideoControlIcons.UNMUTE)
        assertEquals(1f, shadowOf(player).rightVolume)
        assertEquals(VideoControlIcons.MUTE, shown()[1])
    }

    @Test
    fun aSilentVideoPlaysMutedWithNoMuteControls() {
        build(DisplayMode.FULLSCREEN, hasAudio = "no")
        prepare()
        // A video with no audio starts at volume 0, and neither mute control is shown.
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(listOf(VideoControlIcons.PAUSE, VideoControlIcons.MINIMISE), shown())
    }

    @Test
    fun completionReleasesThePlayerAndPlayOpensItAgain() {
        build(DisplayMode.FULLSCREEN)
        prepare()
        // Completion hides the controls and stops playback, which frees the player, so the view is
        // in the STOP state.
        shadowOf(videoView).onCompletionListener.onCompletion(player)
        assertEquals(View.GONE, controller.visibility)
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).currentVideoState)
        root.performClick()
        assertEquals(View.VISIBLE, controller.visibility)
        // While the player is released, muting changes only the stored state; the old player keeps
        // volume 1.
        click(VideoControlIcons.MUTE)
        assertEquals(1f, shadowOf(player).leftVolume)
        click(VideoControlIcons.PLAY)
        // PLAY after a release reopens the video, so the view goes to RESUME and must be prepared
        // again.
        assertEquals(ShadowVideoView.RESUME, shadowOf(videoView).currentVideoState)
        prepare()
        assertTrue(videoView.isPlaying)
        // The mute chosen while released is applied to the new player, and the UNMUTE icon shows.
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(listOf(VideoControlIcons.PAUSE, VideoControlIcons.UNMUTE, VideoControlIcons.MINIMISE), shown())
    }

    @Test
    fun muteBeforeThePlayerIsPreparedHolds() {
        build(DisplayMode.FULLSCREEN)
        root.performClick()
        click(VideoControlIcons.MUTE)
        prepare()
        // A mute chosen before the first preparation is applied once the player is prepared.
        assertEquals(0f, shadowOf(player).leftVolume)
    }

    @Test
    fun aPlaybackErrorDismissesTheNudge() {
        // The test's parent holds the primary container, so the dismissal shows as the parent
        // losing its only child.
        val parent = FrameLayout(activity).apply { addView(primaryContainer) }
        build(DisplayMode.FULLSCREEN)
        // true tells the player that the error was handled.
        assertTrue(shadowOf(videoView).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
        // The removal is posted to the main looper, possibly late, so the loop polls for up to
        // about two seconds: 100 rounds of 20 ms, idling the looper each round.
        repeat(100) {
            if (parent.childCount == 0) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0, parent.childCount)
    }

    @Test
    fun aMissingVideoOrWidthFails() {
        assertThrows(RenderException::class.java) { build(DisplayMode.FULLSCREEN, url = "") }
        assertThrows(MetadataException::class.java) { build(DisplayMode.FULLSCREEN, width = null) }
    }
}

/*
 * Builds and shows a video nudge under Robolectric, from system properties, and prints what
 * results. MediaManager first downloads the video. The test then registers the decoder's width,
 * height and audio flag with the shadow retriever under the local copy's Uri. VideoNudgeBuilder
 * builds the nudge into a RelativeLayout, which becomes the activity's content. The prepared
 * callback is fired by hand with a player whose shadow reports the same width and height. Last, it
 * prints the device size, the video view's layout size and the controls left visible.
 */
package examples

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import core.Dimension
import core.SdkInstance
import display.DisplayMode
import display.ParentOrientation
import icons.VideoControlIcons
import inapp.nudge.video.VideoNudgeBuilder
import media.MediaManager
import model.InAppPayload
import model.InAppWidget
import model.Media
import model.ViewCreationMeta
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.util.ReflectionHelpers
import style.ContainerStyle

/**
 * Shows a video nudge, doing the SDK's part only. Its inputs are system properties: videoUrl,
 * mode (FULLSCREEN, MINIMISED or DEFAULT), campaign, and the width, height and audio (yes or no)
 * that the device's decoder reports for the video.
 */
@RunWith(RobolectricTestRunner::class)
class ShowVideoNudge {
    @Test
    fun show() {
        // setup() takes the activity through create, start and resume, so the nudge is attached to
        // a window whose display metrics are read below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdkInstance = SdkInstance()
        val mediaManager = MediaManager(activity, sdkInstance)
        val url = System.getProperty("videoUrl")
        val campaign = System.getProperty("campaign", "campaign")
        // Both must be integer strings, because they are parsed again for the player further down.
        val width = System.getProperty("width")
        val height = System.getProperty("height")
        // MediaManager keeps one copy per campaign while its file exists, so the builder, given
        // this same manager and campaign, gets the same Uri back. If the download fails the result
        // is null and no metadata is registered.
        mediaManager.getVideoUri(url, campaign)?.toString()?.let { copy ->
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width)
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height)
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, System.getProperty("audio", "yes"))
        }
        val metrics = activity.resources.displayMetrics
        // The campaign's own size is 80% of the device width by 50% of its height; on a 1080x1920
        // device that is 864x960. valueOf throws for any mode name other than the three constants.
        val payload = InAppPayload(campaign, ContainerStyle(80.0, 50.0), DisplayMode.valueOf(System.getProperty("mode", "FULLSCREEN")))
        val builder = VideoNudgeBuilder(
            activity, sdkInstance, ViewCreationMeta(Dimension(metrics.widthPixels, metrics.heightPixels)), payload,
            mediaManager, metrics.density, InAppWidget(Media(url)),
        )
        val primaryContainer = RelativeLayout(activity)
        // A Dimension(0, 0) excludes nothing from the available space.
        val nudge = builder.createVideoView(ParentOrientation.PORTRAIT, primaryContainer, Dimension(0, 0)) as FrameLayout
        primaryContainer.addView(nudge)
        activity.setContentView(primaryContainer)

        val videoView = nudge.getChildAt(0) as VideoView
        // Robolectric never prepares a VideoView by itself, so the prepared callback is fired
        // here, with a player whose shadow reports the video's size.
        val player = MediaPlayer()
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", width.toInt())
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", height.toInt())
        // The tests expect the view to be resized and the controls shown only once this callback
        // has run.
        shadowOf(videoView).onPreparedListener.onPrepared(player)

        println("Device: ${metrics.widthPixels}x${metrics.heightPixels}")
        println("Video view: ${videoView.layoutParams.width}x${videoView.layoutParams.height}")
        // Child 0 of the nudge is the video view and child 1 is the frame that holds the controls.
        val controller = nudge.getChildAt(1) as FrameLayout
        // Each visible control is named by matching the resource its drawable was created from
        // against VideoControlIcons; first throws if no entry matches.
        val shown = (0 until controller.childCount).map { controller.getChildAt(it) as ImageView }
            .filter { it.visibility == View.VISIBLE }
            .map { icon -> VideoControlIcons.entries.first { it.drawable == shadowOf(icon.drawable).createdFromResId } }
        println("Controls shown: $shown")
    }
}

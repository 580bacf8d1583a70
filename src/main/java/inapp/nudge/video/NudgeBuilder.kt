package inapp.nudge.video

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import core.Dimension
import core.SdkInstance
import display.DisplayMode
import display.ParentOrientation
import icons.VideoControlIcons
import model.InAppPayload
import model.ViewCreationMeta
import style.ContainerStyle
import utils.ViewDimensionUtils

/**
 * The base of the nudge builders: the campaign, the device it is shown on, and the controls that
 * all nudges share.
 */
internal abstract class NudgeBuilder(
    protected val sdkInstance: SdkInstance,
    private val context: Context,
    private val viewCreationMeta: ViewCreationMeta,
    private val inAppPayload: InAppPayload,
    private val scale: Float,
) {
    /** Starts as the campaign's and changes when the nudge is switched to the other mode. */
    private var currentDisplayMode = inAppPayload.displayMode

    abstract fun createVideoView(
        parentOrientation: ParentOrientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: Dimension,
    ): View

    fun context() = context

    fun viewCreationMeta() = viewCreationMeta

    fun campaignPayload() = inAppPayload

    fun containerStyle() = inAppPayload.containerStyle

    fun displayMode() = currentDisplayMode

    fun parentOrientation() =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ParentOrientation.LANDSCAPE
        } else {
            ParentOrientation.PORTRAIT
        }

    /** Makes the device dimensions match the orientation: the longer side is the width in landscape. */
    fun applyOrientation(parentOrientation: ParentOrientation) {
        val device = viewCreationMeta.deviceDimensions
        val longer = maxOf(device.width, device.height)
        val shorter = minOf(device.width, device.height)
        val landscape = parentOrientation == ParentOrientation.LANDSCAPE
        device.width = if (landscape) longer else shorter
        device.height = if (landscape) shorter else longer
    }

    /** A fullscreen nudge takes the whole device, whatever the campaign's own size. */
    @Suppress("UNUSED_PARAMETER")
    fun getFullscreenDimension(containerStyle: ContainerStyle) =
        Dimension(viewCreationMeta.deviceDimensions.width, viewCreationMeta.deviceDimensions.height)

    fun createIcon(gravity: Int, icon: VideoControlIcons): ImageView {
        val size = (ICON_SIZE * scale).toInt()
        return ImageView(context).apply {
            setImageResource(icon.drawable)
            layoutParams = FrameLayout.LayoutParams(size, size, gravity)
        }
    }

    /** A muted video shows the unmute icon, an unmuted one the mute icon. */
    fun updateMuteIcons(isMuted: Boolean, muteIcon: ImageView, unmuteIcon: ImageView) {
        muteIcon.visibility = if (isMuted) View.GONE else View.VISIBLE
        unmuteIcon.visibility = if (isMuted) View.VISIBLE else View.GONE
    }

    fun toggleControllerVisibility(controller: View, show: Boolean) {
        controller.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A fullscreen or minimised nudge gets a control that switches it to the other mode and sizes
     * the video view for it; a nudge of the campaign's own size gets none.
     */
    @Suppress("UNUSED_PARAMETER")
    fun addControllerLayout(
        primaryContainerLayout: RelativeLayout,
        rootView: FrameLayout,
        videoDimension: Dimension,
        displayMode: DisplayMode,
        controller: FrameLayout,
        videoView: View,
    ) {
        if (displayMode != DisplayMode.FULLSCREEN && displayMode != DisplayMode.MINIMISED) return
        val switchIcon = createIcon(Gravity.END or Gravity.BOTTOM, iconFor(displayMode))
        switchIcon.setOnClickListener {
            currentDisplayMode =
                if (currentDisplayMode == DisplayMode.FULLSCREEN) DisplayMode.MINIMISED else DisplayMode.FULLSCREEN
            switchIcon.setImageResource(iconFor(currentDisplayMode).drawable)
            val width = if (currentDisplayMode == DisplayMode.FULLSCREEN) {
                getFullscreenDimension(containerStyle()).width
            } else {
                ViewDimensionUtils.getCampaignViewDimensions(viewCreationMeta.deviceDimensions, containerStyle()).width
            }
            videoView.layoutParams.width = width
            videoView.layoutParams.height = videoDimension.height * width / videoDimension.width
            videoView.requestLayout()
        }
        controller.addView(switchIcon)
    }

    /** The control that switches away from the given mode. */
    private fun iconFor(displayMode: DisplayMode) =
        if (displayMode == DisplayMode.FULLSCREEN) VideoControlIcons.MINIMISE else VideoControlIcons.FULLSCREEN

    private companion object {
        /** The controls' size before scaling. */
        const val ICON_SIZE = 48
    }
}

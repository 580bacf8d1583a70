package widget

import android.content.Context
import android.widget.VideoView

import core.SdkInstance
import listeners.VideoPlaybackListener

/** A VideoView that tells its listener when playback starts and when it pauses. */
class InAppVideoView(private val sdkInstance: SdkInstance, context: Context) : VideoView(context) {
    private var playbackListener: VideoPlaybackListener? = null

    fun setVideoPlaybackListener(listener: VideoPlaybackListener) {
        playbackListener = listener
    }

    override fun start() {
        super.start()
        sdkInstance.logger.log { "InAppVideoView start()" }
        playbackListener?.onStart()
    }

    override fun pause() {
        super.pause()
        sdkInstance.logger.log { "InAppVideoView pause()" }
        playbackListener?.onPause()
    }

    fun play() = start()

    /** Frees the player; it must be prepared again before playing. */
    fun release() = stopPlayback()
}

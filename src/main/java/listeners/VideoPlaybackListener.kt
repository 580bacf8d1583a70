/*
 * Callbacks for when an InAppVideoView's playback starts and when it pauses.
 */
package listeners

interface VideoPlaybackListener {
    fun onStart()

    fun onPause()
}

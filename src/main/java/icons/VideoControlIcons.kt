package icons

import ae.gov.garvotor.rayah.R

/** The video controls, each with its image. */
enum class VideoControlIcons(val drawable: Int) {
    PLAY(R.drawable.video_play),
    PAUSE(R.drawable.video_pause),
    MUTE(R.drawable.video_mute),
    UNMUTE(R.drawable.video_unmute),
    FULLSCREEN(R.drawable.video_fullscreen),
    MINIMISE(R.drawable.video_minimise),
}

package model

import core.Dimension

/** The video's own size and whether it has sound. */
data class VideoMeta(val dimension: Dimension, val hasAudio: Boolean)

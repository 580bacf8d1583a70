package model

data class Media(val url: String?)

/** A widget of the campaign, with the media it shows. */
data class InAppWidget(val media: Media)

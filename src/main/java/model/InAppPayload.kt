package model

import display.DisplayMode
import style.ContainerStyle

/** A campaign as the nudge shows it. */
class InAppPayload(
    val campaignId: String,
    val containerStyle: ContainerStyle,
    val displayMode: DisplayMode,
)

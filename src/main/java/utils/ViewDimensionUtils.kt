package utils

import core.Dimension
import style.ContainerStyle

object ViewDimensionUtils {
    /** A new Dimension each call, so that callers may change it. */
    fun getCampaignViewDimensions(deviceDimensions: Dimension, style: ContainerStyle) = Dimension(
        (deviceDimensions.width * style.widthPercent / 100).toInt(),
        (deviceDimensions.height * style.heightPercent / 100).toInt(),
    )
}

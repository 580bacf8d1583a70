package style

/** The campaign view's size, as percentages of the device's width and height. */
data class ContainerStyle(val widthPercent: Double, val heightPercent: Double)

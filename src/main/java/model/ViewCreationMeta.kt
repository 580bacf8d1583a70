package model

import core.Dimension

/** What views are built against: the device's size in pixels. */
class ViewCreationMeta(val deviceDimensions: Dimension)

package model

import core.SdkInstance

/** The campaign that a view handler acts on. */
class InAppData(val campaignId: String, val sdkInstance: SdkInstance)

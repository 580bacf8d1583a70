package helpers

import core.SdkInstance

/** The in-app module's helpers for an SDK instance. */
class InAppHelper private constructor(sdkInstance: SdkInstance) {
    private val viewHandler = ViewHandler(sdkInstance)

    fun getViewHandler() = viewHandler

    companion object {
        fun get(sdkInstance: SdkInstance) = InAppHelper(sdkInstance)
    }
}

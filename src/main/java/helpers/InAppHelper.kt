package helpers

import core.SdkInstance
import java.util.WeakHashMap

/** One helper for each SDK instance. */
class InAppHelper private constructor(sdkInstance: SdkInstance) {
    private val viewHandler = ViewHandler(sdkInstance)

    fun getViewHandler() = viewHandler

    companion object {
        private val helpers = WeakHashMap<SdkInstance, InAppHelper>()

        @Synchronized
        fun get(sdkInstance: SdkInstance): InAppHelper = helpers.getOrPut(sdkInstance) { InAppHelper(sdkInstance) }
    }
}

package helpers

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import core.SdkInstance
import model.InAppData

/** Shows and dismisses the nudges' views. */
class ViewHandler(private val sdkInstance: SdkInstance) {
    /** Dismisses the nudge: removes its view from its parent, on the main thread. */
    fun dismissNudge(context: Context, inAppData: InAppData, view: View) {
        Handler(context.mainLooper).post {
            (view.parent as? ViewGroup)?.removeView(view)
            sdkInstance.logger.log { "ViewHandler dismissNudge() : dismissed ${inAppData.campaignId}" }
        }
    }
}

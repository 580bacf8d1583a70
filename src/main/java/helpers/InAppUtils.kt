/*
 * Turns a campaign payload into the InAppData that view handlers act on.
 */
package helpers

import core.SdkInstance
import model.InAppData
import model.InAppPayload

object InAppUtils {
    fun buildInAppData(payload: InAppPayload, sdkInstance: SdkInstance) =
        InAppData(payload.campaignId, sdkInstance)
}

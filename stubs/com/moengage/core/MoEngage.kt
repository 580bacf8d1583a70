// Stand-in for the engagement SDK's entry point (a service SDK, not rebuilt): it keeps what it
// was built and initialised with and talks to no server.
package com.moengage.core

import android.app.Application

import pushconfig.MoEngageConfig
import pushconfig.NotificationConfig
import region.DataCenter

class MoEngage private constructor(
    val application: Application,
    val appId: String,
    val dataCenter: DataCenter,
    val notificationConfig: NotificationConfig?,
    val config: MoEngageConfig?,
) {
    /** The builder: c takes the notification settings, b the SDK settings, a builds. */
    class a_2(
        private val application: Application,
        private val appId: String,
        private val dataCenter: DataCenter,
    ) {
        private var notificationConfig: NotificationConfig? = null
        private var config: MoEngageConfig? = null

        fun c(notificationConfig: NotificationConfig) = apply { this.notificationConfig = notificationConfig }

        fun b(config: MoEngageConfig) = apply { this.config = config }

        fun a() = MoEngage(application, appId, dataCenter, notificationConfig, config)
    }

    companion object b {
        /** The instance that b(moEngage) initialised; null before. */
        var defaultInstance: MoEngage? = null
            private set

        fun b(moEngage: MoEngage) {
            defaultInstance = moEngage
        }
    }
}

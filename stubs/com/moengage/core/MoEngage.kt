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
    class Builder(
        private val application: Application,
        private val appId: String,
        private val dataCenter: DataCenter,
    ) {
        private var notificationConfig: NotificationConfig? = null
        private var config: MoEngageConfig? = null

        fun configureNotification(notificationConfig: NotificationConfig) = apply { this.notificationConfig = notificationConfig }

        fun configureSdk(config: MoEngageConfig) = apply { this.config = config }

        fun build() = MoEngage(application, appId, dataCenter, notificationConfig, config)
    }

    companion object {
        /** The instance that initialiseDefaultInstance set; null before. */
        var defaultInstance: MoEngage? = null
            private set

        fun initialiseDefaultInstance(moEngage: MoEngage) {
            defaultInstance = moEngage
        }
    }
}

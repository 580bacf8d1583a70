/*
 * Hosts the Flutter UI. When the engine is configured, it registers two platform channels on the
 * Dart executor, then builds and initialises the default MoEngage instance. The AppOpener handler
 * is kept in a field so that later intents reaching this running activity can pass their data URI
 * on through it.
 */
package ae.gov.garvotor

import ae.gov.garvotor.rayah.R

import android.content.Intent

import app.bridge.AppOpener
import app.bridge.JailbreakChannel

import com.moengage.core.MoEngage

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

import region.DataCenter
import pushconfig.MoEngageConfigProvider
import pushconfig.NotificationConfig

class MainActivity : FlutterFragmentActivity() {
    /**
     * This is assigned only in configureFlutterEngine, so onNewIntent relies on that method having
     * run first.
     */
    lateinit var methodChannelHandler: AppOpener
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        val jailbreakChannel = JailbreakChannel()
        jailbreakChannel.registerChannel(flutterEngine.dartExecutor, this)

        methodChannelHandler = AppOpener(this)
        methodChannelHandler.registerChannels(flutterEngine.dartExecutor)


        // The SDK is set up after both channels are registered, so the channels exist even if this
        // builder throws.
        val sdkConfig: MoEngage = MoEngage.Builder(
            this.application,
            "YOUR_MOENGAGE_APP_ID",
            DataCenter.DATA_CENTER_2
        )
            .configureNotification(
                NotificationConfig(
                    R.mipmap.launcher_icon,
                    R.mipmap.launcher_icon,
                    R.color.splashColor,
                    true,
                    false,
                    true
                )
            ).configureSdk(MoEngageConfigProvider.defaultConfig()).build()
        MoEngage.initialiseDefaultInstance(sdkConfig);
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            // Besides a missing data string, any exception thrown by onUrlLoaded itself is also
            // silently absorbed by the catch below.
            methodChannelHandler.onUrlLoaded(intent.dataString!!);
        } catch (e: Exception) {
            // Intents without a data URI are ignored.
        }
    }
}

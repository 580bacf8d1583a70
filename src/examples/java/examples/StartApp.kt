package examples

import ae.gov.garvotor.MainActivity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import com.moengage.core.MoEngage
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches MainActivity as Android does, then plays the host's part only. Its inputs
 * are system properties: installed (the device's apps, comma-separated), checkApp (a package),
 * openApp (the URL Dart opens) and returnUrl (the URL the other app comes back with).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val packageManager = shadowOf(activity.packageManager)
        System.getProperty("installed", "").split(',').filter { it.isNotBlank() }.forEach { name ->
            packageManager.installPackage(
                PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } },
            )
        }
        val sdk = MoEngage.defaultInstance!!
        println("SDK initialised: ${sdk.appId}, ${sdk.dataCenter}, ${sdk.notificationConfig}, ${sdk.config}")

        fun send(channel: String, url: String?) = activity.flutterEngine.dartExecutor.binaryMessenger
            .send("adekparents/$channel", MethodCall(channel, url?.let { mapOf("url" to it) })) {
                println("$channel answered: $it")
            }
        send("jailBreakChannel", null)
        send("checkApp", System.getProperty("checkApp"))

        // The other app opens URLs of the scheme that openApp's URL has.
        val url = Uri.parse(System.getProperty("openApp"))
        val other = ComponentName("other.app", "other.app.Main")
        packageManager.addActivityIfNotPresent(other)
        packageManager.addIntentFilterForActivity(
            other,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(url.scheme) },
        )
        send("openApp", url.toString())
        val started = shadowOf(activity).nextStartedActivity
        println("openApp started: ${started?.action} ${started?.dataString} flags=${started?.flags}")

        val returnUrl = System.getProperty("returnUrl")
        println("The other app comes back with $returnUrl")
        controller.newIntent(Intent(Intent.ACTION_VIEW, returnUrl?.let(Uri::parse)))
    }
}

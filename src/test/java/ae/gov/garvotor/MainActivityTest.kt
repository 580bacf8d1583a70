/*
 * Tests MainActivity under Robolectric. The checks cover SDK initialisation and three method
 * channels named under the adekparents/ prefix: jailBreakChannel, checkApp and openApp. Each test
 * plays Dart's side by sending a MethodCall through the Flutter engine's binary messenger, and it
 * plays the device by installing packages and activities in the shadow package manager. JUnit
 * builds a fresh test instance for each test, so each one starts with a new activity and an empty
 * package list.
 */
package ae.gov.garvotor

import ae.gov.garvotor.rayah.R
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import app.bridge.JailbreakChannel
import com.moengage.core.MoEngage
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushconfig.MoEngageConfigProvider
import pushconfig.NotificationConfig
import region.DataCenter

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val packageManager = shadowOf(activity.packageManager)

    /** Dart's side: sends a call to the channel; the list holds the answers, later ones too. */
    private fun call(channel: String, arguments: Any? = null): List<Any?> {
        val answers = mutableListOf<Any?>()
        activity.flutterEngine.dartExecutor.binaryMessenger
            .send("adekparents/$channel", MethodCall("call", arguments)) { answers.add(it) }
        return answers
    }

    /**
     * enabled lets a test install an app that is present but disabled, which checkApp must report
     * as false.
     */
    private fun install(name: String, enabled: Boolean = true) = packageManager.installPackage(
        PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; this.enabled = enabled }
        },
    )

    /** An app that opens otherapp: URLs. */
    private fun installOtherApp() {
        // The filter needs CATEGORY_DEFAULT, because Android resolves implicit intents for
        // startActivity only to activities that declare that category.
        val other = ComponentName("com.other", "com.other.Login")
        packageManager.addActivityIfNotPresent(other)
        packageManager.addIntentFilterForActivity(
            other,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("otherapp") },
        )
    }

    @Test
    fun startInitialisesTheSdk() {
        val sdk = MoEngage.defaultInstance!!
        assertSame(activity.application, sdk.application)
        assertEquals("YOUR_MOENGAGE_APP_ID", sdk.appId)
        assertEquals(DataCenter.DATA_CENTER_2, sdk.dataCenter)
        assertEquals(
            NotificationConfig(R.mipmap.launcher_icon, R.mipmap.launcher_icon, R.color.splashColor, true, false, true),
            sdk.notificationConfig,
        )
        assertEquals(MoEngageConfigProvider.defaultConfig(), sdk.config)
    }

    @Test
    fun jailbreakIsTrueOnlyWhenEverySuspiciousPackageIsInstalled() {
        // With none of the suspicious packages installed, the answer is false; after every one is
        // installed it is true.
        assertEquals(listOf(false), call("jailBreakChannel"))
        JailbreakChannel.suspiciousPackages.forEach { install(it) }
        assertEquals(listOf(true), call("jailBreakChannel"))
    }

    @Test
    fun checkAppIsTrueOnlyForAnInstalledEnabledApp() {
        install("com.installed")
        install("com.disabled", enabled = false)
        // An installed app that is enabled gives true; a disabled app, a missing one or a call
        // with no url key all give false.
        assertEquals(listOf(true), call("checkApp", mapOf("url" to "com.installed")))
        assertEquals(listOf(false), call("checkApp", mapOf("url" to "com.disabled")))
        assertEquals(listOf(false), call("checkApp", mapOf("url" to "com.missing")))
        assertEquals(listOf(false), call("checkApp", emptyMap<String, Any>()))
    }

    @Test
    fun openAppStartsTheOtherAppAndItsReturnAnswers() {
        val successUrl = "https://done.example/ok"
        // The success URL is encoded so that its own characters stay inside the one query
        // parameter.
        val url = "otherapp://login?browserpackage=x&successurl=" + Uri.encode(successUrl)
        // With no app for the otherapp scheme, the channel answers an empty string at once and
        // starts nothing.
        assertEquals(listOf(""), call("openApp", mapOf("url" to url)))
        assertNull(shadowOf(activity).nextStartedActivity)

        installOtherApp()
        val answers = call("openApp", mapOf("url" to url))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The browserpackage value x is replaced by this app's own package name, while successurl
        // is passed through unchanged.
        assertEquals(activity.packageName, started.data!!.getQueryParameter("browserpackage"))
        assertEquals(successUrl, started.data!!.getQueryParameter("successurl"))
        // SINGLE_TOP makes the return reach the running activity through newIntent, as the calls
        // below simulate.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, started.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // A VIEW intent for another URL and a MAIN intent both leave the call unanswered. Only the
        // exact success URL answers it, with loadSuccessUrl.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://done.example/other")))
        controller.newIntent(Intent(Intent.ACTION_MAIN))
        assertEquals(emptyList<Any?>(), answers)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(successUrl)))
        assertEquals(listOf("loadSuccessUrl"), answers)
    }

    @Test
    fun openAppAddsNoBrowserPackageWhereTheUrlHasNone() {
        installOtherApp()
        // When the URL has no browserpackage parameter, none is added, and the URL is started as
        // given.
        call("openApp", mapOf("url" to "otherapp://login?a=1"))
        assertEquals("otherapp://login?a=1", shadowOf(activity).nextStartedActivity.dataString)
    }
}

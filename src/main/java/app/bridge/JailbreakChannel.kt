/*
 * Answers a Flutter method channel call with whether the packages in suspiciousPackages are
 * installed, asking the package manager about each one. A missing package makes the lookup throw
 * NameNotFoundException, which is what yields false.
 */
package app.bridge

import android.app.Activity
import android.content.pm.PackageManager

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class JailbreakChannel {

    // Reports true only when every listed package is installed.
    private fun checkJailbreak(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        var isJailbreak = false
        try {
            // The loop stops at the first missing package; with one entry, the result is just
            // whether that package is installed.
            for (pkg in suspiciousPackages) {
                activity.packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES)
            }
            isJailbreak = true
        } catch (_: PackageManager.NameNotFoundException) {
        }
        result.success(isJailbreak)
    }

    companion object {
        val suspiciousPackages = arrayOf(
            "me.shingle.fridaserver"
        )
    }

    /**
     * The handler ignores the call's method name and arguments and answers every call the same
     * way.
     */
    fun registerChannel(dartExecutor: DartExecutor, activity: Activity) {
        MethodChannel(
            dartExecutor.binaryMessenger,
            "adekparents/jailBreakChannel"
        ).setMethodCallHandler { call, result ->
            checkJailbreak(activity, call, result)
        }
    }
}

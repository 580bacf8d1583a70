/*
 * Connects two Flutter method channels to Android. One reports whether an installed package is
 * enabled. The other opens a url in another app and delays its reply. The open flow stores the
 * Dart result in a shared companion field, rewrites the url, remembers its successurl parameter
 * and starts an ACTION_VIEW intent. The host must then pass page loads to onUrlLoaded so the
 * stored result can be answered.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppOpener(val activity: Activity) {
    /**
     * Set by openAppFromUrl from the rewritten url's successurl parameter, and compared with each
     * loaded url by exact string equality.
     */
    var successUrl = ""
    fun onUrlLoaded(url: String) {
        // Only an exact match answers, so a loaded url that differs in query order or by a
        // trailing slash leaves the result unanswered.
        if (url == successUrl)
            pendingResult.success("loadSuccessUrl")
    }

    /**
     * Returns the first value for key, or "" when the url has no such parameter.
     */
    fun getQueryParam(u: Uri, key: String): String {
        u.queryParameterNames.forEach {
            if (it == key) return u.getQueryParameter(it)!!
        }
        return ""
    }

    fun checkAppEnabled(call: MethodCall, result: MethodChannel.Result) {
        var enabled = false
        try {
            // The "url" argument is read as a package name; a null argument becomes the string
            // "null" and is looked up like any other name.
            val packageName = call.argument<Any?>("url").toString()
            // A package that is not installed throws NameNotFoundException and reports false; an
            // installed but disabled package reports false through info.enabled.
            val info = activity.packageManager.getApplicationInfo(packageName, 0)
            enabled = info.enabled
        } catch (_: PackageManager.NameNotFoundException) {
        }
        result.success(enabled)
    }

    /**
     * On the success path this does not reply; onUrlLoaded answers once the successurl page loads.
     * When no app opens the url it answers "" at once.
     */
    fun openAppFromUrl(call: MethodCall) {
        try {
            val url = Uri.parse(call.argument<Any?>("url").toString())
            // Puts this app's package name into browserpackage, but only if the url already has
            // that parameter; replaceQueryParam never adds a new one.
            val rewrittenUrl = replaceQueryParam(
                url, "browserpackage", activity.packageName
            )
            successUrl = getQueryParam(rewrittenUrl, "successurl")
            val intent = Intent(
                Intent.ACTION_VIEW,
                rewrittenUrl
            )

            // If the target activity is already on top, it receives the intent through onNewIntent
            // instead of starting again.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            if (intent.resolveActivity(activity.packageManager) != null)
                activity.startActivity(intent)
            else
                pendingResult.success("")

        } catch (_: PackageManager.NameNotFoundException) {
            pendingResult.success("")
        }
    }

    companion object {
        /**
         * Shared by all instances, so each new openApp call replaces the result an earlier one has
         * not answered yet. checkApp answers its own result at once.
         */
        lateinit var pendingResult: MethodChannel.Result
        fun handleCheckApp(
            appOpener: AppOpener, call: MethodCall, result: MethodChannel.Result
        ) {
            appOpener.checkAppEnabled(call, result)
        }

        fun handleOpenApp(
            appOpener: AppOpener, call: MethodCall, result: MethodChannel.Result
        ) {
            // Must come before openAppFromUrl, because its no-handler path answers through
            // pendingResult.
            pendingResult = result
            appOpener.openAppFromUrl(call)
        }
    }

    /**
     * Both handlers capture this instance, so onUrlLoaded has to be called on this same AppOpener
     * to see the successUrl that openAppFromUrl set.
     */
    fun registerChannels(dartExecutor: DartExecutor) {
        MethodChannel(
            dartExecutor.binaryMessenger,
            "adekparents/checkApp"
        ).setMethodCallHandler { call, result ->
            handleCheckApp(this, call, result)
        }

        MethodChannel(
            dartExecutor.binaryMessenger,
            "adekparents/openApp"
        ).setMethodCallHandler { call, result ->
            handleOpenApp(this, call, result)
        }
    }

    /**
     * Rebuilds the query with one entry per distinct name, and a repeated name keeps only its
     * first value: a=1&a=2&b=3 with key b and value x becomes a=1&b=x.
     */
    fun replaceQueryParam(uri: Uri, key: String, value: String): Uri {
        val params = uri.queryParameterNames
        val newUri = uri.buildUpon().clearQuery()
        for (p in params) {
            val v = if (p == key) value else uri.getQueryParameter(p)
            newUri.appendQueryParameter(p, v)
        }
        return newUri.build()
    }
}

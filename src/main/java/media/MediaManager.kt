package media

import android.content.Context
import android.net.Uri

import core.SdkInstance
import storage.temp.TempFileFactory
import java.io.File
import java.net.URL

/** Keeps a local copy of each campaign's video. */
class MediaManager(private val context: Context, private val sdkInstance: SdkInstance) {
    private val videos = HashMap<String, File>()

    /**
     * Downloads url (http, https or file) once per campaign and returns the copy's Uri; null when
     * the download fails.
     */
    @Synchronized
    fun getVideoUri(url: String, campaignId: String): Uri? {
        videos[campaignId]?.takeIf { it.exists() }?.let { return Uri.fromFile(it) }
        val file = TempFileFactory.createTempFile(context)
        return try {
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            videos[campaignId] = file
            Uri.fromFile(file)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "MediaManager getVideoUri() : download failed: $url" }
            file.delete()
            null
        }
    }
}

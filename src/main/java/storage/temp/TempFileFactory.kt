package storage.temp

import android.content.Context

import java.io.File
import java.util.UUID

object TempFileFactory {

    // Returns a randomly named file in the cache directory; the file itself is not created.
    fun createTempFile(context: Context): File {
        // A random UUID name keeps repeated calls from colliding in cacheDir.
        val randomFileName = UUID.randomUUID().toString()
        return File(context.cacheDir, randomFileName)
    }

}

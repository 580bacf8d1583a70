/*
 * Checks, under Robolectric's simulated application, that TempFileFactory.createTempFile returns a
 * file directly in the app's cache directory that does not exist yet.
 */
package storage.temp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TempFileFactoryTest {
    @Test
    fun createTempFileNamesANewFileInTheCache() {
        val context = RuntimeEnvironment.getApplication()
        val first = TempFileFactory.createTempFile(context)
        assertEquals(context.cacheDir, first.parentFile)
        assertFalse(first.exists())
        // Two calls in a row must give different names, so temp files from repeated calls do not
        // collide.
        assertNotEquals(first.name, TempFileFactory.createTempFile(context).name)
    }
}

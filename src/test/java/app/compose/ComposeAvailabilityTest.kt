/*
 * Checks that ComposeAvailability reports Compose as present on the test classpath, and as absent
 * when loaded where androidx.compose can't be found.
 */
package app.compose

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URLClassLoader

class ComposeAvailabilityTest {
    @Test
    fun composeIsAvailableOnlyWhenItsClassesAre() {
        assertTrue(ComposeAvailability.isComposeAvailable())

        // The app's classes and Kotlin's, with no androidx.compose.
        val withoutCompose = URLClassLoader(
            arrayOf(ComposeAvailability::class.java, Unit::class.java)
                .map { it.protectionDomain.codeSource.location }.toTypedArray(),
            ClassLoader.getPlatformClassLoader(),
        )
        // Reflection is needed here because this copy of the class is distinct from the compiled
        // one. INSTANCE is the Kotlin object's singleton.
        val availability = withoutCompose.loadClass(ComposeAvailability::class.java.name)
        val instance = availability.getField("INSTANCE").get(null)
        assertFalse(availability.getMethod("isComposeAvailable").invoke(instance) as Boolean)
    }
}

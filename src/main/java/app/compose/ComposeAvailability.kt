package app.compose

import androidx.compose.ui.Modifier

object ComposeAvailability {
    /**
     * runCatching also catches Errors, so a missing Compose class yields false.
     */
    fun isComposeAvailable(): Boolean = runCatching {
        Modifier // If this line doesn't throw NoClassDefFoundError, Compose is included.
        true
    }.getOrElse {
        false
    }
}

package pushconfig

/** The SDK settings that the app starts with. */
data class MoEngageConfig(val isLoggingEnabled: Boolean)

object MoEngageConfigProvider {
    fun defaultConfig() = MoEngageConfig(isLoggingEnabled = false)
}

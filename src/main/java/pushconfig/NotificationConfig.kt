package pushconfig

/** Push notification settings: icons and colour are resource ids. */
data class NotificationConfig(
    val smallIcon: Int,
    val largeIcon: Int,
    val notificationColor: Int,
    val showMultipleNotifications: Boolean,
    val buildBackStack: Boolean,
    val showLargeIcon: Boolean,
)

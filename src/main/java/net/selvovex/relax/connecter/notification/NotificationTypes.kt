/*
 * Integer codes naming notification kinds, each a compile-time constant: day-offset reminders,
 * plus Play Store, URL and push notification types.
 */
package net.selvovex.relax.connecter.notification

object NotificationTypes {
    const val NOTIFICATION_1_DAY            = 0
    const val NOTIFICATION_2_DAY            = 1
    const val NOTIFICATION_3_DAY            = 2
    const val NOTIFICATION_7_DAY            = 3
    const val NOTIFICATION_8_DAY            = 4
    const val NOTIFICATION_PLAYSTORE_URL    = 5
    const val NOTIFICATION_URL              = 4
    const val NOTIFICATION_PUSH_NOTIFICATION= 6
}

/*
 * Holds the notification channel id strings; the only channel defined is the catch-all "other"
 * channel.
 */
package net.selvovex.relax.connecter.notification

object NotificationChannelIds {

    const val CHANNEL_OTHER = "net.selvovex.foolest.other"
}

/*
 * Describes one notification action button: icon, title, request code and target class.
 */
package net.selvovex.relax.connecter.notification

data class NotificationAction(val iconId: Int, val title: String, val requestCode: Int, val actionClass: Class<*>)

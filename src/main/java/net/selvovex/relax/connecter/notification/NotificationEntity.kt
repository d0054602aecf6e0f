/*
 * Carries one notification's data: ids, texts, priority, optional actions, pending target class
 * and an optional extra.
 */
package net.selvovex.relax.connecter.notification

class NotificationEntity(
    val notificationId: Int,
    val channelId: String,
    val title: String,
    val content: String,
    val priority: Int,
    val actions: List<NotificationAction>?,
    val pendingClass: Class<*>,
    val extra: String? = null
)

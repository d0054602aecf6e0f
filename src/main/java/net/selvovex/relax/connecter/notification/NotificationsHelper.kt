/*
 * Builds, posts and schedules the app's local reminder notifications. generateNotification maps a
 * type from 0 to 4 to a NotificationEntity holding a title, content and one play action.
 * createNotification turns that entity into a Notification whose tap and action both open
 * MainActivity with the entity's fields as extras, and showNotification posts it.
 * postAllNotifications registers the channel, cancels earlier alarms and shown notifications, then
 * sets five wake-up alarms at the configured hour over the next week. Each alarm is a broadcast to
 * AlarmReceiver carrying its type under NOTIFICATION_ID.
 */
package net.selvovex.relax.connecter.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.Calendar
import net.selvovex.relax.connecter.MainApplication.Companion.appContext
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.view.MainActivity

/**
 * Every method dereferences appContext with !!, so appContext must be set before any call here or
 * a NullPointerException is thrown.
 */
object NotificationsHelper {

    private const val ACTION_ID = 1190
    /**
     * Serves as both the broadcast action and the extra key under which getAlarmReceiverIntent
     * sends the notification type.
     */
    const val NOTIFICATION_ID = "notification_id"

    /**
     * Any type outside 0 to 4, negatives included, recurses once into type 0, which is matched
     * directly, so the recursion stops there. Every branch uses the same channel id, default
     * priority, play action and MainActivity target, and differs only in its strings.
     */
    private fun generateNotification(notificationType: Int): NotificationEntity {
        return when (notificationType) {
            0 -> {
                val title: String
                val content: String
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayParity is 0 on
                // Monday, Wednesday and Friday and 1 on the other days.
                val dayParity = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 2

                if (dayParity == 0) {
                    title = appContext!!.getString(R.string.notification_title_1)
                    content = appContext!!.getString(R.string.notification_tap_to_play)
                } else {
                    title = appContext!!.getString(R.string.notification_title_1)
                    content = appContext!!.getString(R.string.notification_tap_to_play)
                }

                val actionTitle = appContext!!.getString(R.string.play)
                val actions = listOf(NotificationAction(
                        iconId = R.drawable.ic_notification_icon,
                        title = actionTitle,
                        requestCode = ACTION_ID,
                        actionClass = MainActivity::class.java))
                // The channel id must equal the one registered in createAllNotificationChannels,
                // because on Android 8+ a notification posted to an unregistered channel is not
                // shown.
                NotificationEntity(notificationType, "net.selvovex.foolest.other", title,
                        content, NotificationCompat.PRIORITY_DEFAULT, actions, MainActivity::class.java)
            }
            1 -> {
                val title = appContext!!.getString(R.string.notification_title_2)
                // With empty content, types 1 and 3 show only their title, both collapsed and
                // expanded.
                val content = ""
                val actionTitle = appContext!!.getString(R.string.play)
                val actions = listOf(NotificationAction(
                        iconId = R.drawable.ic_notification_icon,
                        title = actionTitle,
                        requestCode = ACTION_ID,
                        actionClass = MainActivity::class.java))
                NotificationEntity(notificationType, "net.selvovex.foolest.other", title,
                        content, NotificationCompat.PRIORITY_DEFAULT, actions, MainActivity::class.java)
            }
            2 -> {
                val title = appContext!!.getString(R.string.notification_title_3)
                val content = appContext!!.getString(R.string.notification_tap_to_play)
                val actionTitle = appContext!!.getString(R.string.play)
                val actions = listOf(NotificationAction(
                        iconId = R.drawable.ic_notification_icon,
                        title = actionTitle,
                        requestCode = ACTION_ID,
                        actionClass = MainActivity::class.java))
                NotificationEntity(notificationType, "net.selvovex.foolest.other", title,
                        content, NotificationCompat.PRIORITY_DEFAULT, actions, MainActivity::class.java)
            }
            3 -> {
                val title = appContext!!.getString(R.string.notification_title_4)
                val content = ""
                val actionTitle = appContext!!.getString(R.string.play)
                val actions = listOf(NotificationAction(
                        iconId = R.drawable.ic_notification_icon,
                        title = actionTitle,
                        requestCode = ACTION_ID,
                        actionClass = MainActivity::class.java))
                NotificationEntity(notificationType, "net.selvovex.foolest.other", title,
                        content, NotificationCompat.PRIORITY_DEFAULT, actions, MainActivity::class.java)
            }
            4 -> {
                val title = appContext!!.getString(R.string.notification_title_5)
                val content = appContext!!.getString(R.string.notification_tap_to_play)
                val actionTitle = appContext!!.getString(R.string.play)
                val actions = listOf(NotificationAction(
                        iconId = R.drawable.ic_notification_icon,
                        title = actionTitle,
                        requestCode = ACTION_ID,
                        actionClass = MainActivity::class.java))
                NotificationEntity(notificationType, "net.selvovex.foolest.other", title,
                        content, NotificationCompat.PRIORITY_DEFAULT, actions, MainActivity::class.java)
            }
            else -> generateNotification(0)
        }
    }

    /**
     * The content intent and every action intent are built from the same arguments. They therefore
     * share request code and target class, resolve to one PendingIntent and open MainActivity with
     * identical extras.
     */
    private fun createNotification(notificationEntity: NotificationEntity): Notification {
        val notificationBuilder = NotificationCompat.Builder(appContext!!, notificationEntity.channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setColor(Color.parseColor("#212121"))
                .setColorized(true)
                .setContentTitle(notificationEntity.title)
                .setContentText(notificationEntity.content)
                .setContentIntent(createPendingIntent(
                        pendingClass = notificationEntity.pendingClass,
                        id = notificationEntity.notificationId,
                        notificationType = notificationEntity.notificationId,
                        title = notificationEntity.title,
                        content = notificationEntity.content,
                        extra = notificationEntity.extra))
                .setPriority(notificationEntity.priority)
                .setAutoCancel(true)

        // BigTextStyle lets content longer than one collapsed line show in full when expanded.
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(notificationEntity.content))

        // actions may be null, in which case the notification gets no buttons.
        notificationEntity.actions?.forEach {
            notificationBuilder.addAction(it.iconId, it.title, createPendingIntent(
                    pendingClass = notificationEntity.pendingClass,
                    id = notificationEntity.notificationId,
                    notificationType = notificationEntity.notificationId,
                    title = notificationEntity.title,
                    content = notificationEntity.content,
                    extra = notificationEntity.extra))
        }

        return notificationBuilder.build()
    }

    private fun createPendingIntent(
        pendingClass: Class<*>,
        id: Int,
        notificationType: Int,
        title: String,
        content: String,
        extra: String?): PendingIntent {
        val intent = Intent(appContext!!, pendingClass).apply {
            putExtra("id", id)
            // "type" travels as a String, while "id" is an Int, so type 2 arrives as "2" and must
            // be read with getStringExtra.
            putExtra("type", notificationType.toString())
            putExtra("title", title)
            putExtra("content", content)
            // extra may be null; the key is still put, with a null value.
            putExtra("extra", extra)
            // A running MainActivity (singleTop) gets these extras in onNewIntent; a new one reads
            // them in onCreate.
            flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP) or
                    (Intent.FLAG_ACTIVITY_CLEAR_TOP) or
                    (Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // PendingIntents are told apart by request code and intent, not extras, so equal ids share
        // one. FLAG_UPDATE_CURRENT then overwrites its extras with the latest values.
        // FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.getActivity(appContext!!, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun showNotification(notificationType: Int) {
        val notificationEntity = generateNotification(notificationType)
        showNotification(notificationEntity)
    }

    fun showNotification(notificationEntity: NotificationEntity) {
        with(NotificationManagerCompat.from(appContext!!)) {
            // Posting under an id already shown replaces that notification instead of adding
            // another.
            notify(notificationEntity.notificationId, createNotification(notificationEntity))
        }
    }

    /**
     * Channels exist only from Android 8 (API 26); on older versions this does nothing. Creating a
     * channel whose id already exists updates its name and description but keeps the user's
     * importance.
     */
    private fun createNotificationChannel(
        context: Context,
        channelId: String,
        name: String,
        description: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance).apply {
                this.description = description
                // Notifications on this channel add no badge to the launcher icon.
                this.setShowBadge(false)
            }

            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Registers the single channel that every entity from generateNotification posts to; its name
     * and description come from the same string.
     */
    fun createAllNotificationChannels() {
        createNotificationChannel(appContext!!,
                "net.selvovex.foolest.other",
                appContext!!.getString(R.string.notification_channel_others),
                appContext!!.getString(R.string.notification_channel_others))
    }

    /**
     * Cancels alarms for request codes 0 to 4, the five that postAllNotifications schedules, so a
     * new schedule does not pile onto an old one.
     */
    fun cancelAllAlarms() {
        val alarmManager = appContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getAlarmReceiverIntent(0))
        alarmManager.cancel(getAlarmReceiverIntent(1))
        alarmManager.cancel(getAlarmReceiverIntent(2))
        alarmManager.cancel(getAlarmReceiverIntent(3))
        alarmManager.cancel(getAlarmReceiverIntent(4))
    }

    fun cancelAllNotifications() {
        // Any failure is swallowed so that postAllNotifications still goes on to schedule the
        // alarms.
        try {
            val notificationManager =
                    ContextCompat.getSystemService(appContext!!, NotificationManager::class.java) as NotificationManager
            notificationManager.cancelAll()
        } catch (e: Throwable) {
            // ignored
        }
    }

    /**
     * Order matters: the channel is registered before any alarm can post, and old alarms and
     * notifications are cleared before the new schedule is set.
     */
    fun postAllNotifications() {
        // create all notification channels
        createAllNotificationChannels()

        // cancel all alarms
        cancelAllAlarms()

        // cancel all notifications
        cancelAllNotifications()

        // start from now; each alarm moves the date forward at the notification hour
        val alarmManager = appContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        // set alarm for notification number 1
        calendar.set(Calendar.HOUR_OF_DAY, AIManager.getInstance().notificationHour)
        // Only the hour is set; minutes and seconds keep the current values. Each step adds days
        // cumulatively: 1, 1, 1, 2 and 2, giving days 1, 2, 3, 5 and 7 from today. For example,
        // Monday 14:37 with hour 19 gives Tuesday, Wednesday and Thursday at 19:37, then Saturday
        // and the next Monday at 19:37. Since at least one day is always added, no alarm falls in
        // the past.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        // RTC_WAKEUP uses wall-clock time and wakes the device. The allow-while-idle form still
        // fires in Doze but may be delayed. Each alarm has its own request code, so none replaces
        // another.
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager,
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                getAlarmReceiverIntent(0))

        // set alarm for notification number 2
        calendar.set(Calendar.HOUR_OF_DAY, AIManager.getInstance().notificationHour)
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager,
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                getAlarmReceiverIntent(1))

        // set alarm for notification number 3
        calendar.set(Calendar.HOUR_OF_DAY, AIManager.getInstance().notificationHour)
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager,
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                getAlarmReceiverIntent(2))

        // set alarm for notification number 4
        calendar.set(Calendar.HOUR_OF_DAY, AIManager.getInstance().notificationHour)
        // From here the gap widens to two days between alarms.
        calendar.add(Calendar.DAY_OF_MONTH, 2)
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager,
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                getAlarmReceiverIntent(3))

        // set alarm for notification number 5
        calendar.set(Calendar.HOUR_OF_DAY, AIManager.getInstance().notificationHour)
        calendar.add(Calendar.DAY_OF_MONTH, 2)
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager,
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                getAlarmReceiverIntent(4))
    }

    /**
     * The explicit intent targets AlarmReceiver with action NOTIFICATION_ID and carries the type
     * as an Int extra under the same key.
     */
    private fun getAlarmReceiverIntent(notificationType: Int): PendingIntent {
        val intent = Intent(appContext!!, AlarmReceiver::class.java).apply {
            action = NOTIFICATION_ID
            putExtra(NOTIFICATION_ID, notificationType)
        }
        // The type doubles as the request code because extras alone would not tell the five
        // PendingIntents apart. FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the
        // same code before creating a new one.
        return PendingIntent.getBroadcast(appContext, notificationType,
                intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
    }
}

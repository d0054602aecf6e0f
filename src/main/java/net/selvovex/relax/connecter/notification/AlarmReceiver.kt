/*
 * Receives alarm broadcasts and shows the notification whose id is carried in the intent's
 * notification_id extra.
 */
package net.selvovex.relax.connecter.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.selvovex.relax.connecter.view.utils.RLogger

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        RLogger.v("onReceive() called with: intent = [" + intent + "]")
        // Returns silently unless the context, the intent and the notification_id extra are all
        // present.
        if (context == null || intent == null || intent.extras == null || !intent.hasExtra("notification_id")) return
        NotificationsHelper.showNotification(intent.extras!!.getInt("notification_id"))
    }
}

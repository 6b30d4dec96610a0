/*
 * Receives both the alarm broadcasts set by LocalNotificationManagerImpl and the boot broadcast.
 * On boot it only forwards to the application, when the application implements
 * LocalNotificationsAppInterface. On an alarm it drops the notification when that application
 * reports the foreground; otherwise it creates the channel and notification from the intent extras
 * and posts it under the notification id. When the application does not implement the interface,
 * the foreground check is skipped and the notification is shown.
 */
package com.bralevo.middle.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger

/**
 * Shows a local notification when its alarm goes off and the app is still in the background, and
 * tells the app about a reboot, so it can schedule its pending notifications again. Title and
 * message are translation keys. A tap opens the deep link "<package name>://pages/promotions" with the
 * notification id in LOCAL_NOTIFICATION_ID.
 */
class LocalNotificationPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // as? yields null when the application does not implement the interface, and each use
        // below checks for that.
        val app = context.applicationContext as? LocalNotificationsAppInterface
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            app?.onDeviceReboot()
            return
        }
        if (app != null && !app.isAppBackgrounded) {
            Logger.d(LOG_TAG, "App is in the foreground, notification dropped")
            return
        }

        // A missing id extra gives 0, which then serves as both the PendingIntent request code and
        // the notification id.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        // A missing or empty channel id falls back to local_notifications; the channel name falls
        // back to the channel id in turn.
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).takeUnless { TextUtils.isEmpty(it) } ?: DEFAULT_CHANNEL_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME).takeUnless { TextUtils.isEmpty(it) } ?: channelId
            // Creating a channel that already exists only updates its name and description, so
            // repeating it on every alarm adds no duplicates.
            val channel = NotificationChannel(channelId, I18N.get(channelName), NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = I18N.get(intent.getStringExtra(EXTRA_CHANNEL_DESCRIPTION))
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }

        val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(context.packageName + "://pages/promotions"))
                .setPackage(context.packageName)
                .putExtra(LOCAL_NOTIFICATION_ID, id.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // The id as request code gives each notification its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        val contentIntent = PendingIntent.getActivity(context, id, openIntent, flags)

        // An icon value of 0 means the application sets no icon, so the platform's default app
        // icon is used.
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon
        val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(I18N.get(intent.getStringExtra(EXTRA_TITLE)))
                .setContentText(I18N.get(intent.getStringExtra(EXTRA_MESSAGE)))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build()
        // Posting under an id that is already shown replaces that notification.
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    companion object {
        private const val LOG_TAG = "LocalNotificationPublisher"
        private const val DEFAULT_CHANNEL_ID = "local_notifications"

        /**
         * Extra of the opened deep link: the id of the tapped notification, as a string.
         */
        val LOCAL_NOTIFICATION_ID = "local_notification_id"

        /**
         * Extra keys shared with LocalNotificationManagerImpl, which fills them when it builds the
         * alarm intent.
         */
        const val EXTRA_ID = "id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_NAME = "channel_name"
        const val EXTRA_CHANNEL_DESCRIPTION = "channel_description"
    }
}

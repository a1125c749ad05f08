package com.welnevan.android.main.model.services.gcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.welnevan.android.brazeintegration.BrazeHandler
import com.welnevan.android.main.view.MainActivity
import com.welnevan.androidsdk.WelneVan
import com.welnevan.mpc.android.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.Logger

/**
 * Receives Firebase push notifications. Braze notifications are handed to [BrazeHandler];
 * WelneVan message notifications are shown only when the SDK allows it and the app is not
 * in the resumed state.
 */
class WelneVanPushNotificationService : FirebaseMessagingService() {

    companion object

    /**
     * Decides if a given [message] push notification should be shown.
     * If notification should be shown and the app is not resumed then a new notification is
     * created and pushed to be displayed.
     *
     * @param message Remote message that has been received.
     */
    private fun handleIncomingMessage(message: RemoteMessage) {
        // Missing keys become empty strings, so the SDK check always receives non-null values.
        val streamId = message.data["stream_id"] ?: ""
        val event = message.data["event"] ?: ""

        if (WelneVan.shouldShowNotification(streamId, event)) {
            // Suppressed while any activity is resumed, since the process lifecycle reaches
            // RESUMED only then.
            if (!isAppResumed()) {
                showMessageNotification(
                    message.data["message"],
                    streamId,
                    event
                )
            }
        }
    }

    /**
     * Creates [android.app.NotificationChannel] for [NotificationCompat.Builder]. This has no
     * effect on API < O.
     *
     * @param notificationManager Manager used to create notification channels.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager) {

        // Notification channels exist only on API 26 and up. Older versions use the builder
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The app label is the channel name shown in system settings.
            val name = applicationContext.applicationInfo.labelRes

            // This ID must match the one passed to NotificationCompat.Builder, or the notification
            // has no channel on API 26 and up.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "channel-inc-message",
                    getString(name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }

    // Whether the app process is currently at least in the resumed state.
    private fun isAppResumed(): Boolean {

        val looper = Looper.getMainLooper()
        val lifecycleOwner = ProcessLifecycleOwner.get()
        val lifecycle = lifecycleOwner.lifecycle
        val currentState = lifecycle.currentState

        return currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    private fun showMessageNotification(message: String?, streamId: String, event: String) {

        // A push with no "message" text shows nothing.
        message?.let { message ->

            val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Intent for tapping
            val intent: Intent =
                WelneVan.intent ?: Intent(this, MainActivity::class.java)

            // If the target activity is already on top, it is reused and receives the intent
            // through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            // These extras tell the opened screen which stream and event were tapped.
            intent.putExtra("stream_id", streamId)
            intent.putExtra("event", event)

            val requestCode = 0
            // Android 12 and up require an explicit mutability flag. Immutable means the system
            // cannot alter the extras.
            val pendingIntent = PendingIntent.getActivity(
                this,
                requestCode,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
            )

            val notificationBuilder = NotificationCompat.Builder(
                this,
                "channel-inc-message"
            )
                .setSmallIcon(R.mipmap.llp_notification)
                .setContentText(message)
                .setAutoCancel(true) // Dismiss on tap
                .setSound(soundUri)
                .setContentIntent(pendingIntent) // Listen for tapping

            // If the manager is unavailable, the notification is silently dropped.
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                createNotificationChannel(notificationManager)
                // A fixed ID means each new incoming-message notification replaces the previous
                // one rather than stacking.
                notificationManager.notify(904523, notificationBuilder.build())
                Logger.log.debug("Incoming message push notification was displayed")
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Braze pushes are checked first. Everything else is treated as a WelneVan message.
        if (BrazeHandler.isBrazePushNotification(remoteMessage)) {
            Logger.log.debug("Handling Braze push notification...")
            // A Braze push that fails is only logged. It never falls back to WelneVan handling.
            if (BrazeHandler.createBrazePushNotification(this, remoteMessage)) {
                Logger.log.debug("Braze push notification was created and shown")
            } else {
                Logger.log.error("Braze push notification was NOT handled")
            }
        } else {
            Logger.log.debug("Handling WelneVan's incoming message push notification...")
            handleIncomingMessage(remoteMessage)
        }
    }

    /**
     * The new token is only logged here, not forwarded.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.log.debug("new push token received")
    }

}

/*
 * Wraps the Braze SDK as a single process-wide object. start checks the app key, endpoint and
 * sender id, and only when all three are non-blank does it configure the SDK and keep its
 * instance. The analytics tracker id later arrives through onAnalyticsTrackerIdReady and becomes
 * the Braze user id, so start must run first for that change to reach the SDK. The push helpers
 * call static Firebase service methods and do not use the stored instance.
 */
package com.welnevan.android.brazeintegration

import android.content.Context
import androidx.annotation.Keep
import com.appboy.Appboy
import com.appboy.AppboyFirebaseMessagingService
import com.appboy.configuration.AppboyConfig
import com.welnevan.androidsdk.AnalyticsTrackerIdListener
import com.google.firebase.messaging.RemoteMessage
import app.ext.isNotNullOrEmpty
import logging.Logger
import app.terms.getAppboyAppKey
import app.terms.getAppboyEndpoint
import app.terms.getAppboySenderId

@Keep
object BrazeHandler : AnalyticsTrackerIdListener {

  /**
   * Null until start succeeds, and null again after removeBrazeHandlerInstance. Every use goes
   * through a safe call, so while it is null the SDK call is skipped.
   */
  private var appboyInstance: Appboy? = null

  private fun setBrazeUserId(analyticsId: String?) {
    if (analyticsId.isNotNullOrEmpty()) {
      val currentAnalyticsId = appboyInstance?.currentUser?.userId
      // Skips changeUser when the id already matches the current Braze user, so the user is not
      // switched again.
      if (analyticsId != currentAnalyticsId) {
        appboyInstance?.changeUser(analyticsId)
        Logger.log("Changed Braze UserID: $analyticsId")
      } else {
        Logger.log("Braze UserID was already set to: $analyticsId")
      }
    } else {
      Logger.log("Failed to change Braze UserID")
    }
  }

  fun isBrazePushNotification(remoteMessage: RemoteMessage): Boolean {
    return AppboyFirebaseMessagingService.isBrazePushNotification(remoteMessage)
  }

  fun createBrazePushNotification(context: Context, remoteMessage: RemoteMessage): Boolean {
    return AppboyFirebaseMessagingService.handleBrazeRemoteMessage(context, remoteMessage)
  }

  override fun onAnalyticsTrackerIdReady(id: String) {
    setBrazeUserId(id)
  }

  fun removeBrazeHandlerInstance() {
    appboyInstance = null
  }

  fun start(context: Context) {
    val apiKey = getAppboyAppKey()
    val endpoint = getAppboyEndpoint()
    val senderId = getAppboySenderId()
    // Any one missing value aborts start and leaves appboyInstance untouched.
    if (apiKey.isNullOrBlank()) {
      Logger.log("BrazeOptions.apiKey is null or blank. Braze will NOT be initialized")
      return
    }
    if (endpoint.isNullOrBlank()) {
      Logger.log("BrazeOptions.urlEndpoint is null or blank. Braze will NOT be initialized")
      return
    }
    if (senderId.isNullOrBlank()) {
      Logger.log("BrazeOptions.senderId is null or blank. Braze will NOT be initialized")
      return
    }

    val appboyConfig = AppboyConfig.Builder()
      .setApiKey(apiKey)
      .setCustomEndpoint(endpoint)
      .setIsFirebaseCloudMessagingRegistrationEnabled(true)
      .setFirebaseCloudMessagingSenderIdKey(senderId)
      .setAdmMessagingRegistrationEnabled(false)
      .setHandlePushDeepLinksAutomatically(true)
      .build()

    Appboy.configure(context, appboyConfig)
    appboyInstance = Appboy.getInstance(context)
    Logger.log("Braze SDK initialized")
  }

}

// Stand-in for Braze's legacy com.appboy.AppboyFirebaseMessagingService (not served from Maven):
// without a Braze backend no push is a Braze push, so none is handled here.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class AppboyFirebaseMessagingService {
  /**
   * Always false; the SDK inspects the message's data.
   */
  public static boolean isBrazePushNotification(RemoteMessage remoteMessage) {
    return false;
  }

  public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
    return false;
  }
}

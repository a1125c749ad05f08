// Stand-in for Braze's legacy Appboy SDK class com.appboy.Appboy (not served from Maven): no
// backend; it keeps the configuration and the current user id in memory.
package com.appboy;

import android.content.Context;

import com.appboy.configuration.AppboyConfig;

public class Appboy {
  private static AppboyConfig config;
  private static Appboy instance;
  private final AppboyUser currentUser = new AppboyUser();

  public static void configure(Context context, AppboyConfig appboyConfig) {
    config = appboyConfig;
  }

  public static synchronized Appboy getInstance(Context context) {
    if (instance == null) {
      instance = new Appboy();
    }
    return instance;
  }

  public AppboyUser getCurrentUser() {
    return currentUser;
  }

  /**
   * Only stores the id; the Braze SDK also switches the tracked user profile.
   */
  public void changeUser(String userId) {
    currentUser.userId = userId;
  }
}

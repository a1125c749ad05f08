// Stand-in for Braze's legacy com.appboy.AppboyLifecycleCallbackListener (not served from Maven):
// registered for every activity, it does nothing (no sessions or in-app messages without Braze).
package com.appboy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;

public class AppboyLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
  /**
   * All four arguments are ignored; in the SDK they toggle sessions and in-app messages and filter
   * activities.
   */
  public AppboyLifecycleCallbackListener(boolean sessionHandlingEnabled,
      boolean inAppMessagesEnabled, Set<Class<?>> inAppMessageActivityExcludelist,
      Set<Class<?>> inAppMessageActivityAllowlist) {
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

  @Override public void onActivityStarted(Activity activity) { }

  @Override public void onActivityResumed(Activity activity) { }

  @Override public void onActivityPaused(Activity activity) { }

  @Override public void onActivityStopped(Activity activity) { }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

  @Override public void onActivityDestroyed(Activity activity) { }
}

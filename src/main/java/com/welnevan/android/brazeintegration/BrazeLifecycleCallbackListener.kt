/*
 * Passes the session, in-app message and activity allow and exclude settings unchanged to the
 * Braze lifecycle listener, and adds no behavior of its own.
 */
package com.welnevan.android.brazeintegration

import androidx.annotation.Keep
import com.appboy.AppboyLifecycleCallbackListener

@Keep
class BrazeLifecycleCallbackListener(
  sessionHandlingEnabled: Boolean,
  inAppMessagesEnabled: Boolean,
  inAppMessageActivityExcludelist: Set<Class<*>>,
  inAppMessageActivityAllowlist: Set<Class<*>>
) : AppboyLifecycleCallbackListener(
  sessionHandlingEnabled,
  inAppMessagesEnabled,
  inAppMessageActivityExcludelist,
  inAppMessageActivityAllowlist
)

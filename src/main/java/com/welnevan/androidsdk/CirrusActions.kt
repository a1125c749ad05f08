/*
 * Actions the SDK can signal; its only action finishes the activity.
 */
package com.welnevan.androidsdk

import androidx.annotation.Keep

@Keep
enum class CirrusActions {
    FINISH_ACTIVITY,
}

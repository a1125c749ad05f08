/*
 * Callback that receives an analytics tracker id once one is ready.
 */
package com.welnevan.androidsdk

import androidx.annotation.Keep

@Keep
interface AnalyticsTrackerIdListener {
    fun onAnalyticsTrackerIdReady(trackerId: String)
}

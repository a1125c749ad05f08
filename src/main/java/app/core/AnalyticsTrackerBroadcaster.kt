/*
 * A process-wide singleton that passes each tracker id to every listener in its set. Nothing is
 * stored, so a listener added later gets only ids reported after it joins.
 */
package app.core

import com.welnevan.androidsdk.AnalyticsTrackerIdListener

/**
 * Hands the SDK's analytics tracker id on to every registered listener.
 */
object AnalyticsTrackerBroadcaster : AnalyticsTrackerIdListener {
    val listeners: MutableSet<AnalyticsTrackerIdListener> = mutableSetOf()

    override fun onAnalyticsTrackerIdReady(trackerId: String) {
        listeners.forEach { it.onAnalyticsTrackerIdReady(trackerId) }
    }
}

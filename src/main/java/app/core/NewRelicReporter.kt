/*
 * A singleton that forwards to New Relic's static API. A credential id becomes the credentialId
 * attribute, and events and handled exceptions pass through with their attribute maps.
 */
package app.core

import com.newrelic.agent.android.NewRelic
import com.welnevan.androidsdk.CredentialIdListener

/**
 * Reports SDK ids, events and handled errors to New Relic.
 */
object NewRelicReporter : CredentialIdListener {
    override fun onCredentialIdReady(credentialId: String) {
        NewRelic.setAttribute("credentialId", credentialId)
    }

    fun recordCustomEvent(eventType: String, name: String, attributes: Map<String, String>) {
        NewRelic.recordCustomEvent(eventType, name, attributes)
    }

    fun recordHandledException(e: Exception?, attributes: Map<String, String>) {
        // A null exception is dropped and nothing is recorded.
        e?.let { NewRelic.recordHandledException(it, attributes) }
    }
}

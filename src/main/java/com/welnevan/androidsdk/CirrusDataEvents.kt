/*
 * Closed hierarchy of SDK events: session lifecycle, errors, user-action progress and status.
 */
package com.welnevan.androidsdk

import androidx.annotation.Keep

@Keep
sealed class CirrusDataEvents {
    object SessionStarted : CirrusDataEvents()
    object SessionEnded : CirrusDataEvents()
    object SessionRefreshed : CirrusDataEvents()
    object Success : CirrusDataEvents()
    object LoggedOut : CirrusDataEvents()
    object UserInteraction : CirrusDataEvents()

    /**
     * The nested sealed classes let a listener match a whole group with one is-check, such as is
     * Error.
     */
    sealed class Error : CirrusDataEvents() {
        object InvalidJwt : Error()
        object InvalidSecret : Error()
        object MissingJwt : Error()
        object MissingSecret : Error()
        object ConnectionError : Error()
        object AuthenticationError : Error()
        object UnknownError : Error()
    }

    sealed class ActionEvent : CirrusDataEvents() {
        object ActionStarted : ActionEvent()
        object ActionResumed : ActionEvent()
        object ActionDismissed : ActionEvent()
        object ActionPaused : ActionEvent()
        object ActionCancelled : ActionEvent()
        object ActionSkipped : ActionEvent()
        object ActionCompleted : ActionEvent()
    }

    sealed class StatusEvent : CirrusDataEvents() {
        /**
         * meta and errorMap default to null, so receivers must handle missing maps.
         */
        data class ConnectionStatus(val meta: Map<String, String>? = null) : StatusEvent()
        data class SessionError(
            val exception: Exception? = null,
            val errorMap: Map<String, String>? = null
        ) : ActionEvent()
    }
}

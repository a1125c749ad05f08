/*
 * Posts OpenTok connection status and errors as SDK data events. Both public methods build a map
 * of reason and session, stream and encounter IDs, with fixed placeholder strings for null IDs.
 * The error path puts the error's domain, code and message ahead of those entries and hands the
 * error's exception over separately.
 */
package app.ext

import com.welnevan.androidsdk.CirrusDataEvents
import com.welnevan.androidsdk.session.SdkSession
import com.opentok.android.OpentokError

object OpentokEventReporter {
    /**
     * Used only for a missing session ID; missing stream and encounter IDs get their own inline
     * placeholders.
     */
    private const val NONE_STRING = "no_session_id"
    private const val SESSION_ID_STRING = "Opentok Session ID"
    private const val STREAM_STRING = "Stream ID"
    private const val ERROR_DOMAIN_STRING = "OpentokErrorDomain"
    private const val ERROR_CODE_STRING = "OpentokErrorCode"
    private const val ERROR_MESSAGE_STRING = "OpentokErrorMessage"
    private const val REASON_STRING = "Reason"
    private const val ENCOUNTER_ID_STRING = "Encounter ID"
    /**
     * No value in the map is ever null, e.g. a null encounter ID is sent as "no_encounter_id".
     */
    private fun buildEventParams(
        reason: String,
        opentokConnectionSessionId: String?,
        opentokPublisherStreamId: String?,
        encounterId: String?
    ) = mapOf(
        REASON_STRING to reason,
        SESSION_ID_STRING to (opentokConnectionSessionId ?: NONE_STRING),
        STREAM_STRING to (opentokPublisherStreamId ?: "no_stream_id"),
        ENCOUNTER_ID_STRING to (encounterId ?: "no_encounter_id")
    )

    /**
     * Error and event keys are distinct constants, so plus adds the event entries without
     * overwriting any error entry.
     */
    private fun buildErrorParams(
        error: OpentokError,
        reason: String,
        opentokConnectionSessionId: String?,
        opentokPublisherStreamId: String?,
        encounterId: String?
    ) = mapOf(
        ERROR_DOMAIN_STRING to error.errorDomain.name,
        ERROR_CODE_STRING to error.errorCode.name,
        ERROR_MESSAGE_STRING to error.message
    )
        .plus(
            buildEventParams(
                reason = reason,
                opentokConnectionSessionId = opentokConnectionSessionId,
                opentokPublisherStreamId = opentokPublisherStreamId,
                encounterId = encounterId
            )
        )

    fun reportConnectionEvent(
        reason: String,
        opentokConnectionSessionId: String?,
        opentokPublisherStreamId: String?,
        encounterId: String?
    ) {
        // Status events carry the map as meta; no error or exception is attached.
        SdkSession.postDataEvent(
            CirrusDataEvents.StatusEvent.ConnectionStatus(
                meta = buildEventParams(
                    reason = reason,
                    opentokConnectionSessionId = opentokConnectionSessionId,
                    opentokPublisherStreamId = opentokPublisherStreamId,
                    encounterId = encounterId
                )
            )
        )
    }

    fun reportConnectionError(
        error: OpentokError,
        reason: String,
        opentokConnectionSessionId: String?,
        opentokPublisherStreamId: String?,
        encounterId: String?
    ) {
        // The exception goes in its own field, while the map carries the error's domain, code and
        // message by name.
        SdkSession.postDataEvent(
            CirrusDataEvents.StatusEvent.SessionError(
                exception = error.exception,
                errorMap = buildErrorParams(
                    error = error,
                    reason = reason,
                    opentokConnectionSessionId = opentokConnectionSessionId,
                    opentokPublisherStreamId = opentokPublisherStreamId,
                    encounterId = encounterId
                )
            )
        )
    }
}

/*
 * Holds one stream as read from JSON, with its plan, patient, active encounter, queue status and
 * survey, plus derived flags that other code reads instead of digging into the nested objects.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stream(
    @Json(name = "id") var id: String = "",
    @Json(name = "state") var state: String? = null,
    @Json(name = "plan") var plan: Plan? = null,
    @Json(name = "patient") var patient: User? = null,
    @Json(name = "active_encounter") var activeEncounter: Encounter? = null,
    @Json(name = "is_message_images_enabled") var imageUploadsEnabled: Boolean = true,
    @Json(name = "pre_encounter_alert") var preEncounterAlert: PreEncounterAlert? = null,
    @Json(name = "queue_length") var queueLength: Int? = null,
    @Json(name = "patient_queue_status") var patientQueueStatus: PatientQueueStatus? = null,
    @Json(name = "patient_sat_survey") var drateNex: DrateNex? = null
) {
    /**
     * Declared outside the constructor, so the JSON adapter sets it after construction and it
     * keeps false when the key is absent.
     */
    var typing: Boolean = false

    val hasQueueStatus: Boolean
        get() = patientQueueStatus != null

    val needsSubscriberVerification: Boolean
        get() = patientQueueStatus?.status == QueueStatus.SUBSCRIBER_VERIFY

    val planInOffHours: Boolean
        get() = patientQueueStatus?.status == QueueStatus.OFF_HOURS

    val welcomeMessage: String
        get() = plan?.config?.encounterWelcomeMessage ?: ""

    val isActive: Boolean get() = state?.equals("active", ignoreCase = true) == true

    /**
     * The nullable-receiver equals returns false when there is no encounter or its state is null.
     */
    val isEncounterActive: Boolean get() = activeEncounter?.state.equals("active", ignoreCase = true)
}

/*
 * Builds analytics events as an event name plus a metadata map. Callers pass an event name and
 * whichever optional fields apply, usually drawn from the public constants here.
 * createAnalyticsEvent stores only the non-null values, each under a fixed snake_case key.
 * getPatientType supplies the patient_type value from the session's stream. The resulting
 * AnalyticsEvent is turned into JSON by AnalyticsEventJsonAdapter.
 */
package com.welnevan.androidsdk.shared.data

import app.ext.isStreamForOtherUser
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.session.SdkSession
import session.Session2 as Session

object Analytics {
    const val EVENT_UPDATING_SETTINGS_CLICK = "product_patient_settings_click"
    const val EVENT_EXIT_ACTION = "exit_action"
    const val EVENT_INSTREAM_CLICK = "product_patient_instream_click"
    const val EVENT_DEPENDENT_LINKING = "product_patient_dependent_linking"
    const val EVENT_ONBOARDING_PAGE_LOAD = "product_patient_onboarding_page"
    const val EVENT_ONBOARDING_LOCATION_SUBMIT = "product_patient_onboarding_next_screen_click"

    const val PAGE_NAME_PATIENT_SETTINGS = "patient_settings"
    const val PAGE_NAME_CONFIRM_LOCATION = "confirm_location"

    const val CLICK_TYPE_SETTINGS_CHANGE_RACE_OR_ETHNICITY = "settings_change_race_or_ethnicity"
    const val CLICK_TYPE_SETTINGS_CHANGE_PRONOUNS = "settings_change_pronouns"
    const val CLICK_TYPE_SETTINGS_CHANGE_GENDER_IDENTITY = "settings_change_gender_identity"
    const val CLICK_TYPE_SETTINGS_CHANGE_DISPLAY_NAME = "settings_change_display_name"
    const val CLICK_TYPE_EXIT_ACTION_MESSAGE = "exit_action_message"
    const val CLICK_TYPE_ADD_MINOR_DEPENDENT_MODAL_TRIGGER = "add_minor_dependent_modal_trigger"
    const val CLICK_TYPE_ADD_MINOR_DEPENDENT_SUBMIT = "add_minor_dependent_submit"
    const val CLICK_TYPE_SUBMIT_LOCATION = "submit_location"

    /**
     * These metadata keys are private, so callers choose only values and every event spells its
     * keys the same way.
     */
    private const val PAGE_NAME = "page_name"
    private const val CLICK_TYPE = "click_type"
    private const val PATIENT_TYPE = "patient_type"
    private const val PLAN_ID = "plan_id"
    private const val STREAM_ID = "stream_id"
    private const val ACTIVITY_TYPE = "activity_type"
    private const val BUTTON_TYPE = "button_type"
    private const val ENCOUNTER_ID = "encounter_id"
    private const val ACTIVATION_TYPE = "activation_type"

    /**
     * This has the same string as CLICK_TYPE_VERIFY_INSURANCE, but it is stored under
     * activity_type rather than click_type.
     */
    const val ACTIVITY_TYPE_VERIFY_INSURANCE = "verify_insurance"

    const val CLICK_TYPE_VERIFY_INSURANCE = "verify_insurance"
    const val BUTTON_TYPE_START = "start"
    const val BUTTON_TYPE_PREVIOUS = "previous"
    const val BUTTON_TYPE_NEXT = "next"

    fun createAnalyticsEvent(
        eventName: String,
        pageName: String? = null,
        clickType: String? = null,
        patientType: String? = null,
        planId: Int? = null,
        streamId: String? = null,
        activityType: String? = null,
        buttonType: String? = null,
        encounterId: String? = null,
        activationType: String? = null
    ): AnalyticsEvent {
        // Only non-null arguments become entries, so an unused field is absent from the map
        // instead of mapped to null. For example, createAnalyticsEvent(EVENT_EXIT_ACTION,
        // clickType = CLICK_TYPE_EXIT_ACTION_MESSAGE) gives meta {"click_type":
        // "exit_action_message"}. With no optional arguments, meta is empty.
        val meta = mutableMapOf<String, Any>()
        pageName?.let { meta[PAGE_NAME] = it }
        clickType?.let { meta[CLICK_TYPE] = it }
        patientType?.let { meta[PATIENT_TYPE] = it }
        // planId is stored as an Int, not converted to a string.
        planId?.let { meta[PLAN_ID] = it }
        streamId?.let { meta[STREAM_ID] = it}
        activityType?.let { meta[ACTIVITY_TYPE] = it}
        buttonType?.let { meta[BUTTON_TYPE] = it}
        encounterId?.let { meta[ENCOUNTER_ID] = it}
        activationType?.let { meta[ACTIVATION_TYPE] = it}
        return AnalyticsEvent(eventName, meta)
    }

    /**
     * The default reads SdkSession on each call. Passing null explicitly gives "patient". The
     * result is "dependent" only when the session and its stream are both non-null and
     * isStreamForOtherUser() returns true.
     */
    fun getPatientType(session: Session? = SdkSession): String {
        val stream: Stream? = session?.stream
        val isDependent = session != null && stream != null && stream.isStreamForOtherUser()
        return if (isDependent) "dependent" else "patient"
    }
}

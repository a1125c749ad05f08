/*
 * Serializes what UpdateProfileMapper builds from one SaveProfileEvent and compares the exact
 * JSON, so an extra field or a wrong value type fails the string match.
 */
package com.welnevan.androidsdk.settings

import app.messaging.ApiClient
import com.welnevan.androidsdk.settings.model.SaveProfileEvent
import com.welnevan.androidsdk.settings.model.UpdateProfileMapper
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.UserProfile.Field
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A profile edit goes to the server as the one field edited, under its API name and value kind. */
@RunWith(RobolectricTestRunner::class)
class UpdateProfileMapperTest {
    /**
     * The adapter is built from ApiClient's Moshi, so the JSON comes from the same setup the app
     * uses.
     */
    private val json = ApiClient.buildMoshi().adapter(UpdateUserProfile::class.java)

    private fun body(event: SaveProfileEvent) = json.toJson(UpdateProfileMapper().apply(event))

    @Test
    fun anEditSendsOnlyItsField() {
        assertEquals("""{"primary_care_physician":"Dr. Park"}""", body(SaveProfileEvent(Field.MED_PCP, "Dr. Park")))
        assertEquals("""{"zipcode":"10001"}""", body(SaveProfileEvent(Field.ZIP, "10001")))
        // A string list goes out as a JSON array, a state as a boolean, and the preferred language
        // nested under preferences.
        assertEquals("""{"gender_identity":["Nonbinary"]}""", body(SaveProfileEvent(Field.GENDER_IDENTITY, stringList = listOf("Nonbinary"))))
        assertEquals("""{"agree_to_marketing_push_notifications":true}""", body(SaveProfileEvent(Field.MARKETING_MESSAGES, state = true)))
        assertEquals("""{"preferences":{"preferred_language":"es"}}""", body(SaveProfileEvent(Field.PREFERRED_LANGUAGE, "es")))
    }
}

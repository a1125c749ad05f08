/*
 * Maps a SaveProfileEvent to an UpdateUserProfile that sets only the edited field. Most fields
 * take the text value. Gender identity and race or ethnicity take the string list, and marketing
 * messages take the boolean state.
 */
package com.welnevan.androidsdk.settings.model

import com.welnevan.androidsdk.shared.data.UserPreferences
import com.welnevan.androidsdk.shared.data.UserProfile.Field
import io.reactivex.functions.Function

/**
 * Turns one edited field into the body of a profile update that carries only that field.
 */
class UpdateProfileMapper : Function<SaveProfileEvent, UpdateUserProfile> {
    override fun apply(event: SaveProfileEvent): UpdateUserProfile {
        val value = event.string
        // The when is an expression over the enum, so adding a Field without a branch stops
        // compiling.
        return when (event.field) {
            Field.FIRST_NAME -> UpdateUserProfile(firstName = value)
            Field.LAST_NAME -> UpdateUserProfile(lastName = value)
            Field.DISPLAY_FIRST_NAME -> UpdateUserProfile(displayFirstName = value)
            Field.PRONOUNS -> UpdateUserProfile(pronouns = value)
            Field.GENDER_IDENTITY -> UpdateUserProfile(genderIdentity = event.stringList)
            Field.RACE_OR_ETHNICITY -> UpdateUserProfile(raceOrEthnicity = event.stringList)
            Field.EMAIL -> UpdateUserProfile(email = value)
            Field.DOB -> UpdateUserProfile(dob = value)
            Field.GENDER -> UpdateUserProfile(gender = value)
            Field.ZIP -> UpdateUserProfile(zipcode = value)
            Field.PHONE -> UpdateUserProfile(phone = value)
            // The only branch that sends a boolean; the text value is ignored here.
            Field.MARKETING_MESSAGES -> UpdateUserProfile(agreeToMarketingPush = event.state)
            Field.MED_ALLERGIES -> UpdateUserProfile(allergies = value)
            Field.MED_HISTORY -> UpdateUserProfile(history = value)
            Field.MED_MEDICATIONS -> UpdateUserProfile(medications = value)
            Field.MED_PCP -> UpdateUserProfile(pcp = value)
            Field.CURRENT_LOCATION -> UpdateUserProfile(currentLocation = value)
            Field.PREFERRED_LANGUAGE -> UpdateUserProfile(
                preferences = UserPreferences(UserPreferences.Language.values().find { it.code == value })
            )
        }
    }
}

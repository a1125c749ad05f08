/*
 * Builds display names for dependents and users. A first name prefers the display first name, then
 * the first name, then an empty string. A full name joins that first name with the last name, or
 * falls back to the full legal name when the first name is blank.
 */
package app.ext

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.User

/** Dependent extensions */
fun Dependent.getDependentDisplayFirstName(): String {
    return when {
        displayFirstName.isNotNullOrBlank() -> displayFirstName!!
        firstName.isNotNullOrBlank() -> firstName
        else -> ""
    }
}

/** User extensions */

fun User.getUserDisplayFirstName(): String {
    return when {
        _displayFirstName.isNotNullOrBlank() -> _displayFirstName!!
        _firstName.isNotNullOrBlank() -> _firstName!!
        else -> ""
    }
}

/** Combined two fields */
fun Dependent.getDependentDisplayName(): String {
    // Both first-name fields blank yields "", so the legal name is used unchanged.
    return if (getDependentDisplayFirstName().isNotNullOrBlank()) {
        "${getDependentDisplayFirstName()} $lastName"
    } else {
        fullLegalName
    }
}

fun User.getUserDisplayName(): String {
    return if (getUserDisplayFirstName().isNotNullOrBlank()) {
        "${getUserDisplayFirstName()} $_lastName"
    } else {
        _fullLegalName
    }
}

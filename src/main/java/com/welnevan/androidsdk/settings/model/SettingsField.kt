/*
 * Enumerates the profile settings fields, each pairing its constant with a readable title, such as
 * "Date of Birth" for DOB.
 */
package com.welnevan.androidsdk.settings.model

enum class SettingsField(val title: String) {
    FIRST_NAME("First Name"),
    LAST_NAME("Last Name"),
    EMAIL("Email"),
    DOB("Date of Birth"),
    GENDER("Gender"),
    ZIP("ZIP Code"),
    PHONE("Phone Number"),
    MED_ALLERGIES("Allergies"),
    MED_HISTORY("Medical History"),
    MED_MEDICATIONS("Medications"),
    MED_PCP("Primary Care Physician")
}

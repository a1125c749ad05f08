/*
 * Carries one profile field change, with its value as text, a flag or a list.
 */
package com.welnevan.androidsdk.settings.model

import com.welnevan.androidsdk.shared.data.UserProfile

data class SaveProfileEvent(val field: UserProfile.Field, val string: String? = null, val state: Boolean? = null, val stringList: List<String>? = null)

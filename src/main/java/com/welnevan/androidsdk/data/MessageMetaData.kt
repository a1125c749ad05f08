/*
 * Holds a message's optional action and action button, both null by default; the @Json names map
 * wire strings such as "admin dismiss" to the enum constants.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageMetaData(
    var action: Action? = null,

    @Json(name = "action_button")
    var actionButton: ActionButton? = null
) {
  enum class Action {
    @Json(name = "transfer")
    TRANSFER,

    @Json(name = "dismiss")
    DISMISS,

    @Json(name = "admin dismiss")
    ADMIN_DISMISS,

    @Json(name = "cancel")
    CANCEL
  }
}

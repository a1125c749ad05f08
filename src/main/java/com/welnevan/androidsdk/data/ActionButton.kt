/*
 * Holds the data for one action button: the action, action message name, label, stream id and
 * expiry time, all nullable and defaulting to null, so Moshi can read objects that lack any of
 * these keys.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
class ActionButton(
    var action: Action? = null,
    @Json(name = "action_message_name")
    var actionMessageName: String? = null,
    var label: String? = null,
    @Json(name = "stream_id")
    var streamId: String? = null,
    @Json(name = "expires_at")
    var expiresAt: DateTime? = null
) {

    enum class Action {
        @Json(name = "navigate")
        NAVIGATE,

        /**
         * The JSON value video_now maps to VIDEO.
         */
        @Json(name = "video_now")
        VIDEO,

        @Json(name = "assessment")
        ASSESSMENT
    }

}

/*
 * Device record with id, token, app name and owner, every field optional and defaulting to null.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Device(
        var id: Int? = null,
        var token: String? = null,
        var appName: String? = null,
        var owner: DeviceOwner? = null
)

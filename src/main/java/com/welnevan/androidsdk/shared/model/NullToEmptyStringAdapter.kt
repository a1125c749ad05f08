/*
 * Reads a String for Moshi, turning a JSON null into an empty string.
 */
package com.welnevan.androidsdk.shared.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader

object NullToEmptyStringAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): String {
        return if (reader.peek() != JsonReader.Token.NULL) {
            reader.nextString()
        } else {
            // Consumes the null token so the reader moves past it before returning.
            reader.nextNull<Any>()
            ""
        }
    }
}

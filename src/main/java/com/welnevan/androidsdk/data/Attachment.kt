/*
 * Describes an attachment by URL, size and dimensions, with optional thumbnail, preview and large
 * variants given as AttachmentSize and read through Moshi. A secondary constructor builds a local
 * attachment from a path and an optional Bitmap.
 */
package com.welnevan.androidsdk.data

import android.graphics.Bitmap

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Attachment(
        var url: String? = null,
        var size: String? = null,
        var width: Int? = null,
        var height: Int? = null,
        var thumb: AttachmentSize? = null,
        var preview: AttachmentSize? = null,
        var large: AttachmentSize? = null
) {

    @JsonClass(generateAdapter = true)
    data class AttachmentSize(
            var url: String,
            var size: Int?,
            var type: String?,
            var width: Int?,
            var height: Int?
    )

    /**
     * The setter is private, so only the secondary constructor assigns the bitmap.
     */
    @Transient
    var tempBmp: Bitmap? = null
        private set

    /**
     * Width and height come from the bitmap. With a null bitmap they stay null and only url is
     * set.
     */
    constructor(tempBmp: Bitmap?, path: String) : this() {
        url = path
        if (tempBmp != null) {
            this.tempBmp = tempBmp
            width = tempBmp.width
            height = tempBmp.height
        }
    }
}

/*
 * Builds the multipart part for a profile image upload. It loads a scaled bitmap from the given
 * path, compresses it to JPEG in memory, and wraps the bytes in a form-data part. The part's field
 * name depends on whether the upload is an avatar.
 */
package com.welnevan.androidsdk.settings.model

import android.graphics.Bitmap
import app.chat.ImageBodyProvider
import app.ext.DeviceHelper
import logging.Logger
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

object ProfileImageRequestParamsImpl : ImageBodyProvider {

    override fun getSendImageBody(path: String, id: String, isAvatar: Boolean): MultipartBody.Part {
        val bitmap = DeviceHelper.loadScaledBitmap(path)
        // Quality 90 of 100, and the whole encoded image is held in memory.
        val stream = ByteArrayOutputStream().apply { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, this) }
        // With an id of 42, this gives "android-PatientID-42-" plus the device model and ".jpg".
        val fileName = "android-PatientID-$id-${DeviceHelper.getDeviceModel()}" + ".jpg"
        Logger.instance.log("fileName: $fileName")
        val reqFile = stream.toByteArray().toRequestBody(MEDIA_TYPE_IMAGE_JPG.toMediaTypeOrNull())
        // Avatar uploads use a different form field name than profile uploads
        val imageVariable = if (isAvatar) "profile_image" else "profile[profile_image]"
        return MultipartBody.Part.createFormData(imageVariable, fileName, reqFile)
    }

    private const val MEDIA_TYPE_IMAGE_JPG = "image/jpeg"
}

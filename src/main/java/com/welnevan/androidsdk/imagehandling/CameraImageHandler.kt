/*
 * Turns an image picked from another app (a content Uri inside an Intent) or one captured to a
 * file path into a Bitmap, then downsamples it, rotates it and writes it back to that path as
 * JPEG. loadBitmap chooses the source. The intent route reads the orientation from the MediaStore
 * and sizes the sample from repeated bounds-only stream reads. The file route reads the EXIF
 * rotation and sizes the sample from bounds-only file reads. Both routes rotate and call
 * saveBitmap before emitting, and getAuthority supplies a fresh temp file path.
 */
package com.welnevan.androidsdk.imagehandling

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.exifinterface.media.ExifInterface

import app.media.ExternalStorage
import app.media.ShareImageProvider

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

import io.reactivex.Observable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import logging.Logger

@Instrumented
internal class CameraImageHandler(private val context: Context): ShareImageProvider {
    /**
     * Decodes only the image header, not the pixels, and passes when neither side exceeds 2000px.
     * The stream is consumed, so each call needs a fresh one.
     */
    private fun isStreamWithinLimit(inputStream: InputStream?, sampleSize: Int): Boolean {
        val bounds = BitmapFactory.Options()
        bounds.inSampleSize = sampleSize
        bounds.inJustDecodeBounds = true

        BitmapFactoryInstrumentation.decodeStream(inputStream, null, bounds)

        // Logs the height first, then the width.
        Logger.debug("%s x %s", bounds.outHeight.toString(), bounds.outWidth)

        // Images larger than 2000px on either side are too big
        if (bounds.outWidth > 2000 || bounds.outHeight > 2000) {
            return false
        }

        return true
    }

    /**
     * Runs the same bounds-only check as isStreamWithinLimit but reads from a file path, so it can
     * be repeated on one path without reopening anything.
     */
    private fun isFileWithinLimit(path: String, sampleSize: Int): Boolean {
        val bounds = BitmapFactory.Options()
        bounds.inSampleSize = sampleSize
        bounds.inJustDecodeBounds = true
        BitmapFactoryInstrumentation.decodeFile(path, bounds)

        Logger.debug("%s x %s", bounds.outHeight.toString(), bounds.outWidth)

        // Images larger than 2000px on either side are too big
        if (bounds.outWidth > 2000 || bounds.outHeight > 2000) {
            return false
        }

        return true
    }

    private fun createImageFile(): File {
        // Locale.US keeps the timestamp digits in ASCII whatever the device locale is.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"

        // Falls back to internal app storage when external storage is missing or read-only.
        val storageDir = if (ExternalStorage.isMounted() && ExternalStorage.isWritable()) {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        } else {
            context.filesDir
        }
        // createTempFile puts a unique random part between the prefix and the suffix, so two calls
        // within the same second get different names.
        return File.createTempFile(imageFileName, ".png", storageDir)
    }

    /**
     * Turns a possible [Uri] to an image into a [Bitmap], scaled down by the given sample size.
     * @param [uri] an image [Uri]
     * @param [sampleSize] the amount to scale bitmap down by
     * @return [Bitmap] or null
     */
    private fun decodeUri(uri: Uri, sampleSize: Int): Bitmap? {
        // Try to load from file
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        // Unlike the bounds checks, this decodes the full pixels, downsampled by sampleSize.
        options.inJustDecodeBounds = false

        try {
            val fileDescriptor = context.contentResolver.openAssetFileDescriptor(uri, "r")
            // A null descriptor falls through to the null return.
            fileDescriptor?.let { pfd ->
                return BitmapFactoryInstrumentation.decodeFileDescriptor(pfd.fileDescriptor, null, options)
            }
        } catch (e: FileNotFoundException) {
            Logger.warn("Could not find image at path %s", uri)
        }
        return null
    }

    private fun getBitmapFromIntent(data: Intent): Bitmap {
        val resolver = context.contentResolver
        val showImageUri = data.data

        // data.data is non-null here because loadBitmap only takes this route when intent.data is
        // set.
        val imageStream = resolver.openInputStream(showImageUri!!)
        // The orientation query and the sample-size reads open their own cursor and streams, which
        // leaves imageStream unread for the decode below.
        val rotation = getOrientation(showImageUri)
        val sampleSize = calculateSampleSizeFromUri(showImageUri)

        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        val fromStream = BitmapFactoryInstrumentation.decodeStream(imageStream, null, options)
        val bitmap = rotateBitmap(fromStream, rotation)
        // it's possible we will not be able to actually decode a bitmap from the URI
        return bitmap ?: throw IOException("There was an issue getting the image from the intent")
    }

    private fun decodeCapturedImage(path: String): Bitmap? {
        val sampleSize = calculateSampleSize(path)
        val rotation = getExifRotation(path)
        val showImageUri = Uri.fromFile(File(path))
        val bitmap = decodeUri(showImageUri, sampleSize)
        return rotateBitmap(bitmap, rotation)
    }

    @SuppressLint("Recycle")
    private fun getOrientation(photoUri: Uri): Int {
        val columns = arrayOf(MediaStore.Images.ImageColumns.ORIENTATION)

        // A null cursor, a missing ORIENTATION column or an empty result all give 0, and the
        // cursor is closed before returning.
        context.contentResolver.query(photoUri, columns, null, null, null)?.apply {
            val index = getColumnIndex(columns[0])
            val orientation = if (index >= 0 && moveToFirst()) getInt(index) else 0
            close()
            return orientation
        }
        // Could not find URI
        return 0
    }

    private fun getExifRotation(path: String): Int {
        return try {
            val exif = ExifInterface(path)
            // A missing tag defaults to normal, and mirrored or transposed orientations fall to
            // the else branch with no rotation.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90// 6
                ExifInterface.ORIENTATION_ROTATE_180 -> 180 // 3
                ExifInterface.ORIENTATION_ROTATE_270 -> 270 // 8
                else -> 0
            }
        } catch (e: Exception) {
            Logger.error(e, "Failed to get rotate angle")
            0
        }
    }

    private fun calculateSampleSizeFromUri(uri: Uri): Int {
        var inputstream = context.contentResolver.openInputStream(uri)
        var scale = 1
        // The scale doubles through 1, 2, 4, 8, 16 and 32 until the bounds check passes. After 32
        // the scale <= 30 guard ends the loop, so 32 is the largest possible result.
        while (!isStreamWithinLimit(inputstream, scale) && scale <= 30) {
            scale *= 2
            // The previous stream was consumed by the bounds decode, so a new one is opened for
            // the next attempt.
            inputstream = context.contentResolver.openInputStream(uri)
        }

        return scale
    }

    private fun calculateSampleSize(path: String): Int {
        // by default, we want no resizing
        var scale = 1
        // we need to reduce the file size (will match up almost exactly with the power of 2)
        // by recreating a smaller bitmap and saving it over the image we just captured
        while (!isFileWithinLimit(path, scale) && scale <= 30) {
            // Uses the same doubling as calculateSampleSizeFromUri, with the same cap of 32.
            scale *= 2
        }

        return scale
    }

    private fun saveBitmap(bitmap: Bitmap?, path: String) {
        var outputStream: FileOutputStream? = null
        try {
            val capturedImage = File(path)
            // append=false truncates any existing file, so the image at path is replaced by the
            // re-encoded one.
            outputStream = FileOutputStream(capturedImage, false)
            // A null bitmap writes nothing, which leaves the file empty.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        }
        catch (e: Exception) {
            // Failures are only printed, and callers still emit the bitmap they already hold.
            e.printStackTrace()
        }
        finally {
            try {
                outputStream?.close()
            }
            catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun rotateBitmap(source: Bitmap?, degrees: Int): Bitmap? {
        // At zero degrees the same instance is returned. Otherwise a filtered, rotated copy is
        // built, with width and height swapped for 90 and 270.
        if (degrees != 0) {
            val matrix = Matrix()
            matrix.postRotate(degrees.toFloat())
            return Bitmap.createBitmap(source!!, 0, 0, source.width, source.height, matrix, true)
        }

        return source
    }

    override fun getAuthority(): String {
        return try {
            // Returns the absolute path of a newly created empty file, or an empty string when the
            // file cannot be created.
            createImageFile().absolutePath
        } catch (e: IOException) {
            Logger.debug("Unable to create external image path: %s", e.message)
            ""
        }
    }

    /**
     * The boolean picks the route: the gallery Uri when the intent carries data, otherwise the
     * image already captured at path.
     */
    override fun loadBitmap(intent: Intent?, path: String): Observable<Bitmap> = Observable.just(intent != null && intent.data != null)
        .flatMap { hasData ->
            if (hasData) {
                val bitmap = try {
                    getBitmapFromIntent(intent!!)
                } catch (e: IOException) {
                    return@flatMap Observable.error<Bitmap>(
                        IllegalStateException("Unable to get the image from the gallery")
                    )
                }

                // Writing the gallery image to path leaves both routes' results at the same
                // location.
                saveBitmap(bitmap, path)

                Observable.just(bitmap)
            } else {
                val bitmap = decodeCapturedImage(path)
                // The save runs before the null check, so a failed decode still truncates the file
                // at path.
                saveBitmap(bitmap, path)
                if (bitmap != null) {
                    Observable.just(bitmap)
            } else {
                Observable.error<Bitmap>(Exception("Captured bitmap image is null"))
            }
            }
        }
}

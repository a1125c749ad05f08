/*
 * Declares how a chat message becomes multipart upload pieces: a map of named request bodies, plus
 * parts built from a file path, empty, or as a preview.
 */
package app.chat

import com.welnevan.androidsdk.data.Message
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface AttachmentBuilder {
    fun buildAttachmentParts(message: Message): HashMap<String, RequestBody>

    fun createPart(path: String): MultipartBody.Part

    fun createEmptyPart(): MultipartBody.Part

    fun createPreviewPart(): MultipartBody.Part
}

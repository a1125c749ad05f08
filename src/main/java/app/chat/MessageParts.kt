/*
 * Builds the multipart pieces for a chat message upload: a text body map, an empty body part, a
 * JPEG attachment part and a message-type part. The methods share no state and can be called in
 * any order. Only the attachment filename reads outside state, taking the dependent id from the
 * SDK session and the model from the device helper each time it is built.
 */
package app.chat

import android.graphics.Bitmap
import app.ext.DeviceHelper
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.session.SdkSession
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object MessageParts : AttachmentBuilder {

    private val session: SdkSession = SdkSession

    override fun buildAttachmentParts(message: Message): HashMap<String, RequestBody> {
        val params: HashMap<String, RequestBody> = HashMap()
        // The message text is sent as plain text under the form key message[body]. An empty
        // message still produces an entry.
        val data = message.body.toRequestBody("text/plain".toMediaTypeOrNull())
        params["message[body]"] = data
        return params
    }

    override fun createEmptyPart(): MultipartBody.Part {
        val streamInfo = ""
        val body = streamInfo.toRequestBody("text/plain".toMediaTypeOrNull())

        // Uses the same message[body] key as buildAttachmentParts, but with an empty value. With
        // no filename, OkHttp sends it as a plain form field, not a file.
        return MultipartBody.Part.createFormData("message[body]", null, body)
    }

    override fun createPart(imagePath: String): MultipartBody.Part {
        val source = DeviceHelper.loadScaledBitmap(imagePath)
        val outputStream = ByteArrayOutputStream()
        // The scaled bitmap is re-encoded as JPEG at quality 90 into memory, so the whole image is
        // held as a byte array before upload.
        source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        // The name is built on each call, so it reflects the dependent id in the session at upload
        // time.
        val filename =
            "android-Stream-Uploads-PatientID-${session.getDependentId()}-${DeviceHelper.getDeviceModel()}.jpg"
        val body =
            outputStream.toByteArray().toRequestBody("image/jpeg".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("message[attachment]", filename, body)
    }

    override fun createPreviewPart(): MultipartBody.Part {
        val message = "Message"
        val body = message.toRequestBody("text/plain".toMediaTypeOrNull())
        // Marks the message type as the literal text Message under message[message_type].
        return MultipartBody.Part.createFormData("message[message_type]", null, body)
    }
}

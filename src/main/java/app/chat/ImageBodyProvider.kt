/*
 * Declares how an image file at a path becomes one multipart request part.
 */
package app.chat

import okhttp3.MultipartBody

interface ImageBodyProvider {
  fun getSendImageBody(
    imagePath: String,
    provider: String,
    rotateImage: Boolean
  ): MultipartBody.Part
}

/*
 * Uploads a profile photo like the non-null-safe call, but returns null instead of throwing when
 * the interactor has no service.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.shared.data.UserProfile
import retrofit2.Response

internal class PatientImageUploadNullSafeCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val imagePath: String,
) {
    // Returns null when no service is available.
    suspend operator fun invoke(): Response<UserProfile>? {
        // Returns before the image body is built or the token is read.
        val api = interactor.service ?: return null
        return api.updateProfilePhoto(
            interactor.requestParams.getSendImageBody(
                imagePath,
                interactor.session.authToken.toString(),
                false
            )
        )
    }
}

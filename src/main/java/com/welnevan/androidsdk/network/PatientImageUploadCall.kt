/*
 * Uploads a profile photo through the interactor's service, sending an image body built from the
 * path and session auth token, with the flag set to false.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.shared.data.UserProfile
import retrofit2.Response

internal class PatientImageUploadCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val imagePath: String,
) {
    suspend operator fun invoke(): Response<UserProfile> {
        // Throws NullPointerException when no service is set.
        val api = interactor.service!!
        return api.updateProfilePhoto(
            interactor.requestParams.getSendImageBody(
                imagePath,
                interactor.session.authToken.toString(),
                false
            )
        )
    }
}

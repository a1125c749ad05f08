/*
 * Uploads a dependent's photo like the non-null-safe call, but returns null instead of throwing
 * when the interactor has no service.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Dependent
import retrofit2.Response

internal class DependentImageUploadNullSafeCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val dependentId: String,
    private val imagePath: String,
) {
    // Returns null when no service is available.
    suspend operator fun invoke(): Response<Dependent>? {
        // This check runs before the request body is built, so no image body is made when there is
        // no service.
        val api = interactor.service ?: return null
        return api.updateDependentPhoto(
            dependentId,
            interactor.requestParams.getSendImageBody(
                imagePath,
                interactor.session.authToken.toString(),
                true
            )
        )
    }
}

/*
 * Uploads a dependent's photo through the interactor's service, building the request body from the
 * image path and the session's auth token with the flag set to true.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Dependent
import retrofit2.Response

internal class DependentImageUploadCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val dependentId: String,
    private val imagePath: String,
) {
    suspend operator fun invoke(): Response<Dependent> {
        // Fails with NullPointerException when the interactor's service is null.
        val api = interactor.service!!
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

/*
 * Sends a survey update like the plain call, but returns null instead of throwing when no service
 * is set.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Stream
import retrofit2.Response

internal class SurveyUpdateNullSafeCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val map: Map<String, Any>,
    private val surveyId: String
) {
    // Returns null when no service is available.
    suspend operator fun invoke(): Response<Stream>? {
        // Nothing is sent without a service.
        val api = interactor.service ?: return null
        return api.updateSurvey(map, surveyId)
    }
}

/*
 * Sends a survey update, passing the field map and survey id straight to the service.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Stream
import retrofit2.Response

internal class SurveyUpdateCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val map: Map<String, Any>,
    private val surveyId: String
) {
    suspend operator fun invoke(): Response<Stream> {
        // Throws if the service is null.
        return interactor.service!!.updateSurvey(map, surveyId)
    }
}

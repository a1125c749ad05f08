/*
 * Sends one survey update for a survey id through the interactor, and every outcome is returned as
 * an ApiResult. An SSL peer-verification failure switches to a null-safe call handed to runRetry.
 * A ClassCastException becomes an error result.
 */
package com.welnevan.androidsdk.network

import app.ext.safeApiCall
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.shared.data.ApiResult
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.CoroutineScope

internal class UpdateDrateNexCoroutine
    (private val survey: Map<*, *>?, private val interactor: WelneVanCoroutineServiceInteractor, private val surveyId: String) {

    suspend operator fun invoke(scope: CoroutineScope): ApiResult<Stream> {
        try {
            // A null survey becomes an empty map, so the update is still sent with no fields.
            val surveyMap = survey as? Map<*, *> ?: emptyMap<String, Any>()
            // A missing service returns an error before any call is built.
            if (interactor.service == null) return ApiResult.Error(Throwable("WelneVanService is null."))
            return safeApiCall { SurveyUpdateCall(interactor, surveyMap as Map<String, Any>, surveyId)() }
        } catch (ssl: SSLPeerUnverifiedException) {
            val surveyMap = survey as? Map<*, *> ?: emptyMap<String, Any>()
            // The payload is rebuilt the same way as in the try block.
            return interactor.runRetry { SurveyUpdateNullSafeCall(interactor, surveyMap as Map<String, Any>, surveyId)() }
        } catch (ex: ClassCastException) {
            return ApiResult.Error(Throwable("Unable to cast patient survey payload to 'Map<String, Any?>' type"))
        }
    }
}

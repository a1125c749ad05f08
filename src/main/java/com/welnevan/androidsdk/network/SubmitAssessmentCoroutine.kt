package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.EmptyResponse
import com.welnevan.androidsdk.shared.data.ApiResult
import app.ext.safeApiCall
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Function to execute the next network request in a coroutine scope. This function should only be called from a coroutine context.
 * Function wraps a new discrete network call in a safeApiCall to capture results, or errors
 * @param streamId String of the stream identifier
 * @param formData Map of data to submit
 * @param xWelnevanSdkStreamId String of the stream identifier sent with the request
 * @return ApiResult<EmptyResponse> instance
 */
suspend fun WelneVanCoroutineServiceInteractor.submitAssessmentCoroutine(
    streamId: String,
    formData: Map<String, Any>,
    xWelnevanSdkStreamId: String
): ApiResult<EmptyResponse> {
    return try {
        // The request body nests the caller's form under "form_data" beside "stream_id", while the
        // stream id also travels as its own parameter.
        val currentStreamData = mapOf(
            "stream_id" to streamId,
            "form_data" to formData
        )

        // Checked up front so a missing service becomes an Error result rather than the non-null
        // assertion inside submitAssessmentRequest throwing.
        if (service == null) {
            ApiResult.Error(Throwable("WelneVanService is null."))
        } else {
            safeApiCall() { submitAssessmentRequest(formData = currentStreamData, streamId = xWelnevanSdkStreamId) }
        }
    } catch (tr: SSLPeerUnverifiedException) {
        // The retry sends the same wrapped map and header value as the first submission.
        val retryFormData = mapOf("stream_id" to streamId, "form_data" to formData)
        runRetry { submitAssessmentNullableRequest(formData = retryFormData, streamId = xWelnevanSdkStreamId) }
    } catch (ce: ClassCastException) {
        ApiResult.Error(Throwable("Unable to cast assessment payload to 'Map<String, Any?>' type")) // Will catch cast errors (not risking crash)
    }
}

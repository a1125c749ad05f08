package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.EmptyResponse
import retrofit2.Response

/**
 * Function to execute Submit Assessment API call.
 * Returns null when the service is not set (Nullable call)
 * @param formData hashmap of data of type Map<String,Any>
 * @param streamId String of the stream identifier
 * @return Response of instance EmptyResponse in this case, or null
 */
suspend fun WelneVanCoroutineServiceInteractor.submitAssessmentNullableRequest(formData: Map<String, Any>, streamId: String): Response<EmptyResponse>? {
    // Safe call skips the request entirely when service is unset and yields null instead of
    // throwing like submitAssessmentRequest.
    return service?.submitAssessment(body = formData, assessmentName = streamId)
}

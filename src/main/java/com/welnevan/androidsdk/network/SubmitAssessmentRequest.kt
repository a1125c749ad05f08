package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.EmptyResponse
import retrofit2.Response

/**
* Function to execute Submit Assessment API call.
* Requires the service to be set.
* @param formData hashmap of data of type Map<String,Any>
* @param streamId String of the stream identifier
* @return Response of instance EmptyResponse in this case
*/
suspend fun WelneVanCoroutineServiceInteractor.submitAssessmentRequest(formData: Map<String, Any>, streamId: String): Response<EmptyResponse> =
    service!!.submitAssessment(body = formData, assessmentName = streamId)

package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.AnalyticsResponse
import com.welnevan.androidsdk.shared.data.AnalyticsEvent
import retrofit2.Response

/**
 * Function to execute Analytics API call.
 * Returns null when the service is not set (Nullable call)
 * @param event instance of AnalyticsEvent
 * @return Response of instance AnalyticsResponse or null
 */
suspend fun WelneVanCoroutineServiceInteractor.sendAnalyticsEventNullableRequest(event: AnalyticsEvent): Response<AnalyticsResponse>? {
    // A null service short-circuits to null without calling postAnalytics, so no request is sent
    // and callers must handle null.
    return service?.postAnalytics(event)
}

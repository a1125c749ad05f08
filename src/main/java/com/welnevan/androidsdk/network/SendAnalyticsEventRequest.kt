package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.AnalyticsResponse
import com.welnevan.androidsdk.shared.data.AnalyticsEvent
import retrofit2.Response

/**
 * Function to execute Analytics API call.
 * Requires the service to be set.
 * @param event instance of AnalyticsEvent
 * @return Response of instance AnalyticsResponse
 */
suspend fun WelneVanCoroutineServiceInteractor.sendAnalyticsEventRequest(event: AnalyticsEvent): Response<AnalyticsResponse> =
    service!!.postAnalytics(event)

package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.ApiResult
import app.ext.safeApiCall

/**
 * Function to execute the dependent/user profile network request in a coroutine scope. This function should only be called from a coroutine context.
 * Function wraps a new discrete network call in a safeApiCall to capture results, or errors
 * @param id string representing the identifier for the profile
 * @param params instance of UpdateUserProfile with user data
 * @return ApiResult<Dependent> instance
 */
suspend fun WelneVanCoroutineServiceInteractor.updateDependentProfileCoroutine(
    id: String,
    params: UpdateUserProfile
): ApiResult<Dependent> {
    // updateDependentProfileCallRequest asserts service is non-null, so a missing service throws
    // inside the block; whatever safeApiCall does with that exception decides the returned
    // ApiResult.
    return safeApiCall { updateDependentProfileCallRequest(id = id,params = params) }
}

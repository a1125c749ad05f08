package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import retrofit2.Response

/**
 * Wrapper call to the updateDependent() call from Retrofit
 * @param id string of user/dependent identifier
 * @param params instance of UpdateUserProfile class
 * @return Response instance of Dependent or Null
 **/
suspend fun WelneVanCoroutineServiceInteractor.updateDependentProfileNullableRequest(
    id: String,
    params: UpdateUserProfile
): Response<Dependent>? {
    // When service is unset this returns null and sends no request, unlike
    // updateDependentProfileCallRequest, which would throw.
    return service?.updateDependent(dependentId = id,updateProfile = params)
}

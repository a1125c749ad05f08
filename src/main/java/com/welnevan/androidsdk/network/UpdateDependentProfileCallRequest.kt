package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import retrofit2.Response

/**
* Wrapper call to the updateDependent() call from Retrofit
* @param id string of user/dependent identifier
* @param params instance of UpdateUserProfile class
* @return Response instance of Dependent
**/
suspend fun WelneVanCoroutineServiceInteractor.updateDependentProfileCallRequest(
    id:String,
    params: UpdateUserProfile
): Response<Dependent> = service!!.updateDependent(dependentId = id,updateProfile = params)

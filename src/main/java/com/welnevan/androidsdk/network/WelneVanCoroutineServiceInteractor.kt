package com.welnevan.androidsdk.network

import ext.safeApiCall
import com.welnevan.androidsdk.data.BenefitsCheck
import com.welnevan.androidsdk.data.BenefitsCheckResponse
import com.welnevan.androidsdk.data.DependentLinking
import com.welnevan.androidsdk.data.EmptyResponse
import com.welnevan.androidsdk.settings.model.Customer
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

class WelneVanCoroutineServiceInteractor {

    // Runs the block and requires a non-null result.
    private suspend fun <T: Any> retryIO(
        block: suspend () -> T?
    ): T {
        // A null result from the block throws NullPointerException here, so callers never receive
        // null from this helper. The block runs once; nothing is retried.
        return block()!!
    }

    /**
     * The return type allows null, but a null getService() makes the block return null, and
     * retryIO then throws rather than returning it.
     */
    suspend fun deletePatientProfileNullableCall(): Response<EmptyResponse>? =
        retryIO { getService()?.deleteProfile() }

    /**
     * Both a null getService() and a null response body end in NullPointerException.
     */
    suspend fun deletePatientProfileCall(): Response<EmptyResponse> =
        retryIO { getService()!!.deleteProfile() }

    /**
     * Only callable with a CoroutineScope receiver. The delete call is wrapped into an ApiResult
     * by safeApiCall instead of returning the raw Response.
     */
    suspend fun CoroutineScope.invokeWithScope(): ApiResult<EmptyResponse> = safeApiCall(
        call = { getService()!!.deleteProfile() }
    )


    suspend fun checkBenefitsNullableCall(checkBenefits: BenefitsCheck): Response<BenefitsCheckResponse>? =
        retryIO { getService()?.checkBenefits(checkBenefits) }

    suspend fun checkBenefitsCall(checkBenefits: BenefitsCheck): Response<BenefitsCheckResponse> =
        retryIO { getService()!!.checkBenefits(checkBenefits) }

    suspend fun getCustomerNullableCall(): Response<Customer>? =
        retryIO { getService()?.getCustomerAsync() }

    suspend fun getCustomerCall(): Response<Customer> =
        retryIO { getService()!!.getCustomerAsync() }

    suspend fun linkDependentNullableCall(dependentLinking: DependentLinking): Response<UserProfile>? =
        retryIO { getService()?.linkDependent(dependentLinking) }

    suspend fun linkDependentCall(dependentLinking: DependentLinking): Response<UserProfile> =
        retryIO { getService()!!.linkDependent(dependentLinking) }
}

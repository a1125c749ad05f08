/*
 * Wraps a nullable SdkApi service in suspend methods that run each request on Dispatchers.IO and
 * return an ApiResult. Most methods follow one path: a null service gives an ApiResult.Error,
 * otherwise the call goes through safeApiCall, and an SSLPeerUnverifiedException that reaches the
 * catch sends the same call through retryIO. retryIO rebuilds the service with a recovery
 * certificate pinner taken from pinnerProvider. The service and pinnerProvider fields are shared
 * mutable state: retryIO replaces service, and destroy clears both. The Call and NullableCall
 * methods at the end return raw Retrofit responses, with no dispatcher switch and no retry.
 */
package com.welnevan.androidsdk.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.jalvotro.CertificateStore
import app.chat.ImageBodyProvider
import app.ext.getRecoveryCertificatePinnerForCoroutine
import app.ext.safeApiCall
import app.messaging.ApiClient
import app.messaging.SdkApi
import app.messaging.SuspendApi
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.data.AnalyticsResponse
import com.welnevan.androidsdk.data.BenefitsCheck
import com.welnevan.androidsdk.data.BenefitsCheckResponse
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.DependentLinking
import com.welnevan.androidsdk.data.EmptyResponse
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.Customer
import com.welnevan.androidsdk.settings.model.ProfileImageRequestParamsImpl
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.AnalyticsEvent
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import retrofit2.Response
import session.Session2 as Session

/**
 * Every constructor parameter has a default from an SDK singleton, so a caller can pass its own
 * session, API, image body builder or certificate store.
 */
class WelneVanCoroutineServiceInteractor(
    internal val session: Session = SdkSession,
    internal var service: SdkApi? = ApiClient.createApi(),
    internal val requestParams: ImageBodyProvider = ProfileImageRequestParamsImpl,
    private var pinnerProvider: CertificateStore? = WelneVan.sharedPreferences
) : SuspendApi {

    // Rebuilds the service with the recovery certificate pinner and runs the call again.
    private suspend fun <T> retryIO(block: suspend () -> Response<T>): ApiResult<T> {
        // When no recovery pinner can be obtained, the error is returned and the current service
        // is left as it is.
        val certPinner = getRecoveryCertificatePinnerForCoroutine(pinnerProvider)
            ?: return ApiResult.Error(IOException("Failed to retrieve recovery certificate."))

        // The rebuilt service replaces the field, so every later call from any method also uses
        // the recovery pinner, not only this retry.
        service = ApiClient.createApi(certPinner)
        Logger.log("Using recovery service...")
        // createApi returns a nullable SdkApi, and the retry blocks dereference service with !!,
        // so the block is skipped when the rebuild gives null.
        if (service == null) return ApiResult.Error(IOException("WelneVanService is null. Failed to retry network request"))
        // The block reads service when it runs, so it reaches the instance created just above.
        return safeApiCall { block() }
    }

    /**
     * Once destroy runs, the guarded methods return the "WelneVanService is null." error, and the
     * Call methods that use service!! throw NullPointerException.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        pinnerProvider = null
        service = null
    }

    suspend fun checkBenefits(check: BenefitsCheck): ApiResult<BenefitsCheckResponse> {
        return withContext(Dispatchers.IO) {
            try {
                // let captures service once, so the request uses one reference even if the field
                // changes while it is running.
                service?.let {
                    safeApiCall { it.checkBenefits(check) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // This branch runs only if the exception escapes safeApiCall, which means service
                // was non-null when the first attempt started.
                retryIO { service!!.checkBenefits(check) }
            }
        }
    }

    suspend fun getCustomer(): ApiResult<Customer> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    safeApiCall { it.getCustomerAsync() }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.getCustomerAsync() }
            }
        }
    }

    suspend fun sendAnalyticsEvent(event: AnalyticsEvent): ApiResult<AnalyticsResponse> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    safeApiCall { it.postAnalytics(event) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.postAnalytics(event) }
            }
        }
    }

    suspend fun updateDependentProfile(
        dependentId: String,
        profile: UpdateUserProfile
    ): ApiResult<Dependent> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    // Observers of the session learn that a save has started before the request is
                    // sent; the outcome reaches the caller only through the returned ApiResult.
                    session.postProfileSaved(SaveProfileResult.InProgress())
                    withContext(Dispatchers.IO) {
                        safeApiCall { it.updateDependent(dependentId, profile) }
                    }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.updateDependent(dependentId, profile) }
            }
        }
    }

    suspend fun updateDependentProfileImage(
        patientId: String,
        image: String
    ): ApiResult<Dependent> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    session.postProfileSaved(SaveProfileResult.InProgress())
                    // The image body carries the session token as text, so a null token becomes
                    // the string "null". The third argument is true here and false for the patient
                    // photo.
                    safeApiCall { it.updateDependentPhoto(patientId, requestParams.getSendImageBody(image, session.authToken.toString(), true)) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // The request body is built again for the retry rather than reused from the failed
                // attempt.
                retryIO { service!!.updateDependentPhoto(patientId, requestParams.getSendImageBody(image, session.authToken.toString(), true)) }
            }
        }
    }

    override suspend fun logout(): ApiResult<EmptyResponse> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    // Logout is sent as a deleteProfile request, and it posts the same InProgress
                    // state as the profile saves.
                    session.postProfileSaved(SaveProfileResult.InProgress())
                    withContext(Dispatchers.IO) {
                        safeApiCall { it.deleteProfile() }
                    }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.deleteProfile() }
            }
        }
    }

    override suspend fun updateProfile(
        map: Map<String, Any>,
        patientId: String,
        assessmentId: String
    ): ApiResult<EmptyResponse> {
        return withContext(Dispatchers.IO) {
            // There is no null guard and no SSL retry here. With assessmentId "a1", the body is
            // {"stream_id": "a1", "form_data": map}, and patientId is passed as a separate
            // argument.
            safeApiCall { service!!.submitAssessment(mapOf("stream_id" to assessmentId, "form_data" to map), patientId) }
        }
    }

    suspend fun updatePatientProfile(profile: UpdateUserProfile): ApiResult<UserProfile> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    session.postProfileSaved(SaveProfileResult.InProgress())
                    withContext(Dispatchers.IO) {
                        safeApiCall { it.updateProfile(profile) }
                    }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.updateProfile(profile) }
            }
        }
    }

    suspend fun updatePatientProfileImage(image: String): ApiResult<UserProfile> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    session.postProfileSaved(SaveProfileResult.InProgress())
                    safeApiCall { it.updateProfilePhoto(requestParams.getSendImageBody(image, session.authToken.toString(), false)) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.updateProfilePhoto(requestParams.getSendImageBody(image, session.authToken.toString(), false)) }
            }
        }
    }

    override suspend fun linkDependent(linking: DependentLinking): ApiResult<UserProfile> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    safeApiCall { it.linkDependent(linking) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.linkDependent(linking) }
            }
        }
    }

    override suspend fun createStream(
        map: Map<*, *>,
        streamType: String
    ): ApiResult<Stream> = withContext(Dispatchers.IO) {
        // The cast to Map<String, Any?> is unchecked at runtime, so keys that are not Strings are
        // not caught at this point.
        safeApiCall { service!!.updateSurvey(map as Map<String, Any?>, streamType) }
    }

    // retryIO for blocks that return no response when there is no service.
    internal suspend fun <T> runRetry(block: suspend () -> Response<T>?): ApiResult<T> =
        retryIO { block() ?: throw IOException("WelneVanService is null. Failed to retry network request") }

    // Runs the block and requires a non-null result.
    private suspend fun <T: Any> requireResult(
        block: suspend () -> T?
    ): T {
        // Throws NullPointerException when the block yields null. A non-null Response with an
        // error status passes through unchanged.
        return block()!!
    }

    /**
     * Returns null when there is no service.
     */
    suspend fun deletePatientProfileNullableCall(): Response<EmptyResponse>? =
        service?.deleteProfile()

    /**
     * Both a null service and a null response body end in NullPointerException.
     */
    suspend fun deletePatientProfileCall(): Response<EmptyResponse> =
        requireResult { service!!.deleteProfile() }

    /**
     * This method can only be called with a CoroutineScope receiver. Unlike the other wrappers, it
     * neither switches to Dispatchers.IO nor retries on a certificate failure.
     */
    suspend fun CoroutineScope.invokeWithScope(): ApiResult<EmptyResponse> = safeApiCall(
        call = { service!!.deleteProfile() }
    )


    /**
     * NullableCall variants return null when there is no service. Any exception from the request,
     * including a certificate failure, reaches the caller.
     */
    suspend fun checkBenefitsNullableCall(checkBenefits: BenefitsCheck): Response<BenefitsCheckResponse>? =
        service?.checkBenefits(checkBenefits)

    /**
     * Call variants throw NullPointerException when there is no service and otherwise return the
     * raw Response.
     */
    suspend fun checkBenefitsCall(checkBenefits: BenefitsCheck): Response<BenefitsCheckResponse> =
        requireResult { service!!.checkBenefits(checkBenefits) }

    /**
     * Runs on the caller's dispatcher, because nothing here switches context.
     */
    suspend fun getCustomerNullableCall(): Response<Customer>? =
        service?.getCustomerAsync()

    /**
     * Same request as getCustomerNullableCall, but a missing service throws instead of returning
     * null.
     */
    suspend fun getCustomerCall(): Response<Customer> =
        requireResult { service!!.getCustomerAsync() }

    /**
     * Returns null when there is no service, and the request is never sent.
     */
    suspend fun linkDependentNullableCall(dependentLinking: DependentLinking): Response<UserProfile>? =
        service?.linkDependent(dependentLinking)

    /**
     * Unlike linkDependent, this has no ApiResult wrapping and no recovery retry.
     */
    suspend fun linkDependentCall(dependentLinking: DependentLinking): Response<UserProfile> =
        requireResult { service!!.linkDependent(dependentLinking) }
}

package com.welnevan.androidsdk.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.jalvotro.CertificateStore
import app.chat.ImageBodyProvider
import ext.getRecoveryCertificatePinnerForCoroutine
import ext.safeApiCall
import app.messaging.ApiClient
import app.messaging.CirrusApi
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import retrofit2.Response
import session.Session

/**
 * The defaults wire the SDK-wide session, API client, image body builder and certificate store, so
 * tests can pass their own. Service and pinner are vars because the recovery retry swaps the
 * service and destroy clears both.
 */
class WelneVanCoroutineServiceInteractor(
    private val session: Session = SdkSession,
    private var service: CirrusApi? = ApiClient.createApi(),
    private val requestParams: ImageBodyProvider = ProfileImageRequestParamsImpl,
    private var pinnerProvider: CertificateStore? = WelneVan.sharedPreferences
) : SuspendApi {

    // Rebuilds the service with the recovery certificate pinner and runs the call again.
    private suspend fun <T> retryIO(block: suspend () -> Response<T>): ApiResult<T> {
        // With no recovery pinner there is nothing to rebuild with, so the retry gives up with an
        // IOException instead of repeating a call that failed verification.
        val certPinner = getRecoveryCertificatePinnerForCoroutine(pinnerProvider)
            ?: return ApiResult.Error(IOException("Failed to retrieve recovery certificate."))

        // This replaces the shared field, so every later call on this instance also goes through
        // the recovery pinner, not only the request being retried.
        service = ApiClient.createApi(certPinner)
        Logger.log("Using recovery service...")
        // The retry blocks dereference the field with !!, so a null check here keeps them from
        // throwing.
        if (service == null) return ApiResult.Error(IOException("WelneVanService is null. Failed to retry network request"))
        return safeApiCall { block() }
    }

    /**
     * After this runs, the methods that check for null return an ApiResult.Error instead of making
     * a request.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        pinnerProvider = null
        service = null
    }

    suspend fun checkBenefits(check: BenefitsCheck): ApiResult<BenefitsCheckResponse> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    safeApiCall { it.getBenefitsInfoAsync(check) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // The block reads the field when it runs, which is after retryIO has rebuilt it,
                // so the retry uses the recovery service rather than the one that failed
                // verification.
                retryIO { service!!.getBenefitsInfoAsync(check) }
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
                    safeApiCall { it.createAnalyticsEventAsync(event) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.createAnalyticsEventAsync(event) }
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
                    // Progress is reported only when a service exists. If the service is null, the
                    // caller gets an error without an InProgress notice.
                    session.onProfileSaved(SaveProfileResult.InProgress())
                    withContext(Dispatchers.IO) {
                        safeApiCall { it.updateDependentProfileInfoAsync(dependentId, profile) }
                    }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.updateDependentProfileInfoAsync(dependentId, profile) }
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
                    // The image body is built inside the call, so the retry below builds it again
                    // from the same string.
                    session.onProfileSaved(SaveProfileResult.InProgress())
                    safeApiCall { it.updateDependentProfileImageAsync(patientId, requestParams.getImageBody(image)) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // The retry does not send a second InProgress notice. The one sent before the
                // failed attempt still stands.
                retryIO { service!!.updateDependentProfileImageAsync(patientId, requestParams.getImageBody(image)) }
            }
        }
    }

    override suspend fun deletePatientProfile(): ApiResult<EmptyResponse> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    session.onProfileSaved(SaveProfileResult.InProgress())
                    withContext(Dispatchers.IO) {
                        safeApiCall { it.deletePatientProfileAsync() }
                    }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // The retry does not send a second InProgress notice. The one sent before the
                // failed attempt still stands.
                retryIO { service!!.deletePatientProfileAsync() }
            }
        }
    }

    override suspend fun updateProfile(
        map: Map<String, Any>,
        patientId: String,
        assessmentId: String
    ): ApiResult<EmptyResponse> {
        return withContext(Dispatchers.IO) {
            // Unlike the other calls, this one has no null check and no recovery retry.
            safeApiCall { service!!.submitAssessmentAsync(map, patientId, assessmentId) }
        }
    }

    suspend fun updatePatientProfile(profile: UpdateUserProfile): ApiResult<UserProfile> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    session.onProfileSaved(SaveProfileResult.InProgress())
                    withContext(Dispatchers.IO) {
                        safeApiCall { it.updatePatientProfileInfoAsync(profile) }
                    }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // The retry does not send a second InProgress notice. The one sent before the
                // failed attempt still stands.
                retryIO { service!!.updatePatientProfileInfoAsync(profile) }
            }
        }
    }

    suspend fun updatePatientProfileImage(image: String): ApiResult<UserProfile> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    session.onProfileSaved(SaveProfileResult.InProgress())
                    safeApiCall { it.updatePatientProfileImageAsync(requestParams.getImageBody(image)) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                // The retry does not send a second InProgress notice. The one sent before the
                // failed attempt still stands.
                retryIO { service!!.updatePatientProfileImageAsync(requestParams.getImageBody(image)) }
            }
        }
    }

    override suspend fun linkDependent(linking: DependentLinking): ApiResult<UserProfile> {
        return withContext(Dispatchers.IO) {
            try {
                service?.let {
                    safeApiCall { it.linkDependentAsync(linking) }
                } ?: ApiResult.Error(Throwable("WelneVanService is null."))
            } catch (cause: SSLPeerUnverifiedException) {
                retryIO { service!!.linkDependentAsync(linking) }
            }
        }
    }

    override suspend fun createStream(
        map: Map<*, *>,
        streamType: String
    ): ApiResult<Stream> = withContext(Dispatchers.IO) {
        // Unlike the other calls, this one has no null check and no recovery retry.
        safeApiCall { service!!.createStreamAsync(map, streamType) }
    }
}

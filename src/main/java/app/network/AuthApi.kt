/*
 * Wraps each authentication endpoint of a Retrofit service in a coroutine call that runs on the IO
 * dispatcher and returns an ApiResult. Every public method makes one attempt through safeApiCall.
 * If certificate pinning rejects the server, it rebuilds the service with a recovery certificate
 * pinner and retries through a private helper. exchangeJwt goes through the web view service,
 * which carries a UserAgentInterceptor. Every other endpoint goes through the plain service. Both
 * services are mutable fields, so a recovery rebuild stays in place for all later calls on the
 * same instance.
 */
package app.network

import app.jalvotro.CertificateStore
import app.ext.getRecoveryCertificatePinnerForCoroutine
import app.ext.safeApiCall
import logging.Logger
import com.welnevan.android.auth.model.pojo.oauth.ForgotPasswordResponse
import com.welnevan.android.auth.model.pojo.oauth.ResendInvitationResponse
import com.welnevan.android.auth.model.pojo.oauth.SdkAccessToken
import com.welnevan.android.auth.model.pojo.oauth.SdkAccessTokenRequest
import com.welnevan.android.forgot.model.ForgotPasswordRequest
import com.welnevan.android.registration.model.CompleteRegistrationRequest
import com.welnevan.android.registration.model.Invitation
import com.welnevan.android.resend.model.ResendInvitationRequest
import com.welnevan.android.reset.model.PasswordEditResponse
import com.welnevan.android.reset.model.ResetPasswordRequest
import com.welnevan.androidsdk.shared.data.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import retrofit2.Response
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * The services are var so the retry helpers can replace them. certificateSource is only handed to
 * getRecoveryCertificatePinnerForCoroutine; with the default null, recovery depends entirely on
 * what that function does with null.
 */
class AuthApi(
    private var welneVanService: AuthApi2 = RetrofitClient.createApi(),
    private var webViewWelneVanService: AuthApi2 = RetrofitClient.createApi(interceptor = UserAgentInterceptor()),
    private val certificateSource: CertificateStore? = null
) : AuthApiResult {

    /**
     * Only SSLPeerUnverifiedException is caught; any other exception that safeApiCall lets through
     * reaches the caller unchanged.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun exchangeJwt(
        token: String,
        secret: String
    ): ApiResult<SdkAccessToken> = withContext(Dispatchers.IO) {
        // withContext(Dispatchers.IO) moves both the first attempt and any retry off the caller's
        // dispatcher, and the suspend function resumes the caller with the result.
        try {
            safeApiCall { webViewWelneVanService.exchangeJwt(token, secret) }
        } catch (e: SSLPeerUnverifiedException) {
            // Pinning failed: rebuild the web view service with the recovery certificate and retry once
            retryIOWebView(UserAgentInterceptor()) { webViewWelneVanService.exchangeJwt(token, secret) }
        }
    }

    /**
     * If the recovery pinner is unavailable, the result is ApiResult.Error and welneVanService is
     * left as it was.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun resetPassword(resetRequest: ResetPasswordRequest):
            ApiResult<SdkAccessToken> = withContext(Dispatchers.IO) {
        // Every endpoint from here on follows the same pattern on welneVanService: try once, and
        // on a pinning failure rebuild with the recovery pinner and retry.
        try {
            safeApiCall { welneVanService.resetPassword(resetRequest) }
        } catch (e: SSLPeerUnverifiedException) {
            // The retry sits outside the try, so a pinning failure during the retry is not caught
            // again. Each call therefore makes at most two attempts.
            retryIO { welneVanService.resetPassword(resetRequest) }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun resendInvitation(
        resendRequest: ResendInvitationRequest
    ): ApiResult<ResendInvitationResponse> = withContext(Dispatchers.IO) {
        try {
            safeApiCall { welneVanService.resendInvitation(resendRequest) }
        } catch (e: SSLPeerUnverifiedException) {
            retryIO { welneVanService.resendInvitation(resendRequest) }
        }
    }

    /**
     * Example: after a pinning failure in fetchPasswordEdit, welneVanService is already the
     * recovery service. A following fetchInvitation call then succeeds or fails on its first
     * attempt against that rebuilt client.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun fetchPasswordEdit(id: String): ApiResult<PasswordEditResponse> = withContext(Dispatchers.IO) {
        try {
            safeApiCall { welneVanService.fetchPasswordEdit(id) }
        } catch (e: SSLPeerUnverifiedException) {
            retryIO { welneVanService.fetchPasswordEdit(id) }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun createSession(sessionRequest: SdkAccessTokenRequest):
            ApiResult<SdkAccessToken> = withContext(Dispatchers.IO) {
        try {
            safeApiCall { welneVanService.createSession(sessionRequest) }
        } catch (e: SSLPeerUnverifiedException) {
            retryIO { welneVanService.createSession(sessionRequest) }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun completeRegistration(
        registrationRequest: CompleteRegistrationRequest
    ): ApiResult<SdkAccessToken> = withContext(Dispatchers.IO) {
        try {
            safeApiCall { welneVanService.completeRegistration(registrationRequest) }
        } catch (e: SSLPeerUnverifiedException) {
            retryIO { welneVanService.completeRegistration(registrationRequest) }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun requestPasswordReset(
        passwordResetRequest: ForgotPasswordRequest
    ): ApiResult<ForgotPasswordResponse> = withContext(Dispatchers.IO) {
        try {
            safeApiCall { welneVanService.requestPasswordReset(passwordResetRequest) }
        } catch (e: SSLPeerUnverifiedException) {
            retryIO { welneVanService.requestPasswordReset(passwordResetRequest) }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun fetchInvitation(id: String): ApiResult<Invitation> = withContext(Dispatchers.IO) {
        try {
            safeApiCall { welneVanService.fetchInvitation(id) }
        } catch (e: SSLPeerUnverifiedException) {
            retryIO { welneVanService.fetchInvitation(id) }
        }
    }

    /**
     * Returns the helper's ApiResult directly. A missing pinner becomes an IOException inside
     * ApiResult.Error instead of a thrown exception, so callers see both outcomes the same way.
     */
    private suspend fun <T> retryIO(block: suspend () -> Response<T>): ApiResult<T> {
        val certificatePinner = getRecoveryCertificatePinnerForCoroutine(certificateSource)
        if (certificatePinner == null) {
            return ApiResult.Error(IOException("Failed to retrieve recovery certificate."))
        }
        // The lambda reads welneVanService only when it is invoked, so the field must be swapped
        // before safeApiCall runs. The swap also persists, so later calls on this instance go
        // straight through the recovery pinner.
        welneVanService = RetrofitClient.createApi(certificatePinner)
        // This log line is reached only after a pinner was obtained and the service was replaced.
        Logger.i("Using recovery service...")
        return safeApiCall(block)
    }

    /**
     * Mirrors retryIO, but it rebuilds webViewWelneVanService and takes the interceptor from the
     * caller, because that client was built with one.
     */
    private suspend fun <T> retryIOWebView(
        interceptor: Interceptor,
        block: suspend () -> Response<T>
    ): ApiResult<T> {

        val certificatePinner = getRecoveryCertificatePinnerForCoroutine(certificateSource)
        if (certificatePinner == null) {
            return ApiResult.Error(IOException("Failed to retrieve recovery certificate."))
        }

        // The caller's interceptor is passed back in so the rebuilt client is set up like the
        // original. Without it, the retried exchangeJwt would go out without the
        // UserAgentInterceptor.
        webViewWelneVanService = RetrofitClient.createApi(certificatePinner, interceptor)
        Logger.i("Using recovery service...")
        // The block reads webViewWelneVanService only when it runs, so it reaches the client
        // assigned just above.
        return safeApiCall(block)
    }
}

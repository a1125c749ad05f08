/*
 * Adapts a RecoveryCertificateApi to RecoveryCertificateResultApi: each of the four fetches
 * switches to the IO dispatcher and wraps its raw service call in safeApiCall, returning an
 * ApiResult around the response body. The methods share only the injected service, keep no other
 * state and can be called in any order.
 */
package app.jalvotro

import app.ext.createCertificateService
import app.ext.safeApiCall
import com.welnevan.androidsdk.shared.data.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * By default, the service is built with a logging interceptor at BODY level, so full request and
 * response bodies are logged. Passing another instance replaces both the transport and the
 * logging.
 */
class JalvoTroServiceImpl(
    private val service: RecoveryCertificateApi = createCertificateService(
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    )
) : RecoveryCertificateResultApi {
    override suspend fun fetchMobileSignatureResult(): ApiResult<ResponseBody> = withContext(Dispatchers.IO) {
        safeApiCall { service.fetchMobileSignature() }
    }

    override suspend fun fetchHermesDerResult(): ApiResult<ResponseBody> = withContext(Dispatchers.IO) {
        safeApiCall { service.fetchHermesDer() }
    }

    override suspend fun fetchHermesSignatureResult(): ApiResult<ResponseBody> = withContext(Dispatchers.IO) {
        safeApiCall { service.fetchHermesSignature() }
    }

    override suspend fun fetchMobileDerResult(): ApiResult<ResponseBody> = withContext(Dispatchers.IO) {
        safeApiCall { service.fetchMobileDer() }
    }
}

/*
 * Declares four suspend fetches named after the four Retrofit endpoints, each returning its body
 * wrapped in ApiResult instead of a raw Response.
 */
package app.jalvotro

import com.welnevan.androidsdk.shared.data.ApiResult

import okhttp3.ResponseBody

interface RecoveryCertificateResultApi {
    suspend fun fetchMobileDerResult(): ApiResult<ResponseBody>
    suspend fun fetchMobileSignatureResult(): ApiResult<ResponseBody>
    suspend fun fetchHermesDerResult(): ApiResult<ResponseBody>
    suspend fun fetchHermesSignatureResult(): ApiResult<ResponseBody>
}

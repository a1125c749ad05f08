/*
 * Declares the same eight operations as AuthApi2 with the same parameters but without HTTP
 * annotations. Each one yields an ApiResult instead of a Retrofit Response, so callers coded
 * against this interface depend on ApiResult rather than on Retrofit types.
 */
package app.network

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

interface AuthApiResult {

        suspend fun createSession(body: SdkAccessTokenRequest): ApiResult<SdkAccessToken>

        suspend fun completeRegistration(body: CompleteRegistrationRequest): ApiResult<SdkAccessToken>

        suspend fun fetchInvitation(invitationToken: String): ApiResult<Invitation>

        suspend fun requestPasswordReset(body: ForgotPasswordRequest): ApiResult<ForgotPasswordResponse>

        suspend fun fetchPasswordEdit(resetPasswordToken: String): ApiResult<PasswordEditResponse>

        suspend fun resetPassword(body: ResetPasswordRequest): ApiResult<SdkAccessToken>

        suspend fun resendInvitation(body: ResendInvitationRequest): ApiResult<ResendInvitationResponse>

        suspend fun exchangeJwt(url : String, jwt : String): ApiResult<SdkAccessToken>

}

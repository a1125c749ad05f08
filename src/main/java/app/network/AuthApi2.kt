/*
 * Declares the Retrofit endpoints for creating sessions, registering through an invitation,
 * resetting passwords and exchanging a JWT. RetrofitClient builds the implementation against a
 * base ending in "/sdk/v2/public/", so a relative path such as "sessions" resolves beneath it.
 * Every method suspends and returns a Retrofit Response. A non-2xx status therefore comes back as
 * a Response to be checked rather than thrown, while transport failures still throw.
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
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AuthApi2 {

    @POST("sessions")
    suspend fun createSession(@Body body: SdkAccessTokenRequest): Response<SdkAccessToken>

    @PATCH("invitation")
    suspend fun completeRegistration(@Body body: CompleteRegistrationRequest): Response<SdkAccessToken>

    @GET("invitation/accept")
    suspend fun fetchInvitation(@Query("invitation_token") invitationToken: String): Response<Invitation>

    @POST("password")
    suspend fun requestPasswordReset(@Body body: ForgotPasswordRequest): Response<ForgotPasswordResponse>

    @GET("password/edit")
    suspend fun fetchPasswordEdit(@Query("reset_password_token") resetPasswordToken: String): Response<PasswordEditResponse>

    @PATCH("password")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): Response<SdkAccessToken>

    @POST("invitation/resend")
    suspend fun resendInvitation(@Body body: ResendInvitationRequest): Response<ResendInvitationResponse>

    @POST
    suspend fun exchangeJwt(@Url url: String, @Query("vamobilejwtv1") jwt: String): Response<SdkAccessToken>
}

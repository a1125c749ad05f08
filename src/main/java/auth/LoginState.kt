/*
 * Holds login input, either native email and password with validity checks or a web login's SDK
 * access token.
 */
package auth

import app.ext.DeviceHelper
import com.welnevan.android.auth.model.pojo.oauth.SdkAccessToken

sealed class LoginState {
	data class NativeLogin(
		val password: String,
		private val emailAddress: String
	) : LoginState() {
		/**
		 * Trimmed once at construction, and every email check uses it, while the password stays
		 * untrimmed.
		 */
		val trimmedEmail = emailAddress.trim()

		val isEmailValid: Boolean
			get() = DeviceHelper.emailPattern.matcher(trimmedEmail).matches()
		val isPasswordEmpty: Boolean
			get() = password.isEmpty()
		val isEmailEmpty: Boolean
			get() = trimmedEmail.isEmpty()
	}

	data class WebLogin(val token: SdkAccessToken) : LoginState()
}

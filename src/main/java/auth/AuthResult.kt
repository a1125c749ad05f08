/*
 * Models a login outcome: either still pending or failed with a LoginErrorType reason.
 */
package auth

import com.welnevan.android.auth.model.LoginErrorType

sealed class AuthResult {
	object Pending : AuthResult()
	data class Failure(val reason: LoginErrorType) : AuthResult()
}

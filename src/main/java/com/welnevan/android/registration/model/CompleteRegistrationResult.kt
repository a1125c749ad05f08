/*
 * Closed set of outcomes for completing registration, so a `when` over it can cover success, a
 * page move and each failure kind without an else branch.
 */
package com.welnevan.android.registration.model

sealed class CompleteRegistrationResult {
    object Success : CompleteRegistrationResult()
    data class Move(val toPage: Int) : CompleteRegistrationResult()
    data class Failure(val message: Int) : CompleteRegistrationResult()
    data class TokenAuthFailure(val message: String) : CompleteRegistrationResult()
    data class ValidationFailure(val map: ValidationErrorMap) : CompleteRegistrationResult()
}

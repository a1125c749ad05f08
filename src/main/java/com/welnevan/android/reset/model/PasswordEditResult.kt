package com.welnevan.android.reset.model

//This type both captures the retrieved values, as well as the status with a single sealed class.
sealed class PasswordEditResult {
    /**
     * Fields are in the order tosUrl, policy, unlike PasswordEditResponse, so positional
     * construction must swap them.
     */
    data class Success(val tosUrl : String, val passwordPolicy : String) : PasswordEditResult()
    /**
     * The message may be null when no error text is available.
     */
    data class Failure(val errorMessage : String?) : PasswordEditResult()
}

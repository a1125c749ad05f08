/*
 * Models a profile save's outcome as one of four sealed states, with Failure carrying an optional
 * error message.
 */
package com.welnevan.androidsdk.settings.model

sealed class SaveProfileResult {
    data class InProgress(val inProgress: Boolean = true) : SaveProfileResult()
    object Success : SaveProfileResult()
    data class Failure(val errorMessage: String? = null) : SaveProfileResult()
    data class ImageNotReady(val ready: Boolean = false) : SaveProfileResult()
}

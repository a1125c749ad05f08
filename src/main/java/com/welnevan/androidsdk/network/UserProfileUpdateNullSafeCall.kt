/*
 * Sends an UpdateUserProfile to the service and returns its Response, or returns null when the
 * interactor holds no service.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.UserProfile
import retrofit2.Response

internal class UserProfileUpdateNullSafeCall(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val profile: UpdateUserProfile,
) {
    // Returns null when no service is available.
    suspend operator fun invoke(): Response<UserProfile>? {
        val api = interactor.service ?: return null
        // The Response is returned unchanged, so the caller must check the HTTP status.
        return api.updateProfile(profile)
    }
}

/*
 * Updates the user profile by wrapping the service call in safeApiCall, so the result comes back
 * as an ApiResult rather than a raw Response.
 */
package com.welnevan.androidsdk.network

import app.ext.safeApiCall
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import kotlinx.coroutines.CoroutineScope

internal class UserProfileUpdateScope(
    private val interactor: WelneVanCoroutineServiceInteractor,
    private val profile: UpdateUserProfile,
) {
    /**
     * Because invoke is an extension on CoroutineScope, it can only be called with a scope as the
     * receiver.
     */
    suspend operator fun CoroutineScope.invoke(): ApiResult<UserProfile> =
        safeApiCall { interactor.service!!.updateProfile(profile) }
}

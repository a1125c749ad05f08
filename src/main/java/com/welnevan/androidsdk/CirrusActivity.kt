package com.welnevan.androidsdk

import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserPreferences
import extensions.handleError
import extensions.showShortToast
import resources.StringIds
import session.MetaData
import session.Session2
import xa.a_2

class CirrusActivity {
    private lateinit var interactor: WelneVanCoroutineServiceInteractor
    private lateinit var session: Session2

    /**
     * Sends only the preferred language; on success the stored profile is replaced with the
     * server's reply and the session refreshed.
     */
    suspend fun updateProfile(preferredLanguage: UserPreferences.Language) {
        when (
            val result = interactor.updatePatientProfile(
                UpdateUserProfile(
                    userPreferences = UserPreferences(
                        preferredLanguage = preferredLanguage
                    )
                )
            )
        ) {
            is ApiResult.Success -> {
                a_2.a.a("Profile preferred language updated successfully!")
                session.updateUserProfile(result.data)
                // Runs after updateUserProfile, so the refresh starts from the profile the server
                // returned.
                refreshSession()
            }
            is ApiResult.Error -> {
                // On failure the profile is left unchanged and a general error toast is shown.
                handleError("CirrusActivity", result.throwable, session)
                showShortToast(StringIds.error_general)
            }
        }
    }

    private suspend fun refreshSession() {
        WelneVan.refreshSession()
    }

    /**
     * Reads the stream id and event from the SDK's current intent once, at construction.
     */
    class IntentExtras : MetaData {
        private val streamId: String
        private val event: String

        init {
            // A missing intent or extra becomes an empty string, so getId and getType never return
            // null.
            WelneVan.intent?.getStringExtra("stream_id").let {
                streamId = it ?: ""
            }

            WelneVan.intent?.getStringExtra("event").let {
                event = it ?: ""
            }
        }

        override fun getId(): String {
            return streamId
        }

        override fun getType(): String {
            return event
        }
    }
}

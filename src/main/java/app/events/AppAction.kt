/*
 * Defines the closed set of actions as one sealed hierarchy: payload-free actions are singleton
 * objects, and actions that carry data are data classes, so they compare by value. The nested
 * UiEffect and Navigation groups are also AppAction subtypes, so code can match them as a group or
 * one by one.
 */
package app.events

import com.welnevan.androidsdk.data.Doctor
import com.welnevan.androidsdk.shared.data.AnalyticsEvent
import java.security.cert.X509Certificate

sealed class AppAction {

    object Start : AppAction()

    object Stop : AppAction()

    object Resume : AppAction()

    object Pause : AppAction()

    object Retry : AppAction()

    object Back: AppAction()

    object Cancel: AppAction()

    /**
     * The flag is a nullable Boolean that defaults to false, so null is a third value distinct
     * from false, and callers matching on it must handle all three.
     */
    data class LogOut(val profileDeleted: Boolean? = false) : AppAction()

    data class FetchProfile(val notifyClient: Boolean? = false) : AppAction()

    data class ReconnectWithRecoveryCertificate(val certSHA256Fingerprint: String) : AppAction()

    data class FetchActiveStream(val streamId: String) : AppAction()

    data class LoadChannel(val channelId: String) : AppAction()

    data class Typing(val name: String, val channelId: String) : AppAction()

    data class DependentLinked(val streamIds: List<String>) : AppAction()

    data class SaveRecoveryCertificate(val cert: X509Certificate) : AppAction()

    data class SendAnalyticsEvent(val analyticsEvent: AnalyticsEvent) : AppAction()

    /**
     * Because UiEffect is sealed, an exhaustive when over a UiEffect needs only these six cases,
     * while a when over AppAction must cover this branch as well.
     */
    sealed class UiEffect : AppAction() {
        object Reset : UiEffect()

        object Dismiss: UiEffect()

        object Open: UiEffect()

        object Close: UiEffect()

        data class ShowErrorAlert(val title: String? = null, val message: String? = null) : UiEffect()

        data class ProviderBio(val doc: Doctor) : UiEffect()
    }

    sealed class Navigation : AppAction() {
        object Home : Navigation()
    }
}

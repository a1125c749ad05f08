/*
 * Helpers for legal-text links, fade transitions, and a configuration check over three fixed
 * settings strings.
 */
package app.terms

import android.app.Activity
import android.transition.Fade
import android.widget.TextView
import app.channel.ChannelInfo
import app.ext.SettingsItemMapper
import org.apache.commons.lang3.StringUtils
import auth.UrlClickSpan
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.mpc.android.R

private val appSession = AppSession

fun getAppboyAppKey(): String {
    return "YOUR_APPBOY_API_KEY"
}

fun getAppboyEndpoint(): String {
    return "sdk-02.iad.appboy.com"
}

fun getAppboySenderId(): String {
    return "YOUR_SENDER_ID"
}

/**
 * The string resources are read and the spans built even when auth_terms is null, but links are
 * applied only to a non-null view.
 */
fun Activity.setupLegalText(auth_terms: TextView?) {
    if (auth_terms != null)
        auth_terms.text = getString(R.string.terms_of_service)
    val termsOfUseText = getString(R.string.terms_of_use_text)
    val privacyPolicyText = getString(R.string.privacy_policy_text)
    val tos = getString(R.string.default_tos_url)
    val pp = getString(R.string.url_privacy_policy)

    val tosAd = ChannelInfo(termsOfUseText, UrlClickSpan(this, tos))
    val ppAd = ChannelInfo(privacyPolicyText, UrlClickSpan(this, pp))
    if (auth_terms != null)
        SettingsItemMapper.applyLinks(auth_terms, tosAd, ppAd)
}

fun Activity.enableFadeTransitions() {
    with(window) {
        // requestFeature must run before setContent, so call this early in onCreate.
        requestFeature(android.view.Window.FEATURE_ACTIVITY_TRANSITIONS)
        enterTransition = Fade()
        exitTransition = Fade()
    }
}

/**
 * True only when all three getter results are non-blank. isBlank counts null, empty and
 * whitespace-only strings as blank.
 */
val isConfigured: Boolean
    get() = !StringUtils.isBlank(getAppboyAppKey()) && !StringUtils.isBlank(getAppboyEndpoint()) && !StringUtils.isBlank(
        getAppboySenderId()
    )

/*
 * Hooks and helpers the settings screens call. Two hooks do nothing and return Unit, one helper
 * asks for accessibility focus, and bindTerms builds the terms line with its two links.
 */
package app.ext

import android.text.style.URLSpan
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.channel.ChannelInfo
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.settings.model.Customer

/**
 * The settings screens' dependency hook: they take what they need from their defaults (the
 * session, the API client), so there is nothing to hand them.
 */
fun Fragment.inject() = Unit

/**
 * The support screen's accessibility hook: its rows are plain text views the screen reader reads
 * as they are, so nothing needs setting up.
 */
fun initFragmentAccessibility(fragment: Fragment) = Unit

/**
 * Returns whether the view performed the focus action.
 */
fun requestAccessibilityFocus(view: View) =
    view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)

/**
 * The dependent care terms under a form: links to the customer's terms of service and privacy
 * policy, or the bundled ones when the customer names none.
 */
fun bindTerms(textView: TextView?, customer: Customer?) {
    // A null TextView ends the call without changes.
    val context = textView?.context ?: return
    // A null or blank URL from the customer, such as "  ", falls back to the bundled string.
    val terms = customer?.termsOfServiceUrl.takeUnless { it.isNullOrBlank() } ?: context.getString(R.string.terms_of_service_url)
    val privacy = customer?.privacyPolicyUrl.takeUnless { it.isNullOrBlank() } ?: context.getString(R.string.privacy_policy_url)
    // The text has to be set first, since applyLinks searches the view's current text for each
    // link's words. Words that are not found get no link.
    textView.text = context.getString(R.string.minor_dependent_terms)
    SettingsItemMapper.applyLinks(
        textView,
        ChannelInfo(context.getString(R.string.minor_dependent_terms_link), URLSpan(terms)),
        ChannelInfo(context.getString(R.string.minor_dependent_privacy_link), URLSpan(privacy))
    )
}

/*
 * Prepares settings rows for display and puts link spans on text. map changes the item it is given
 * and returns that same object, so the title stays on the shared constant for every later user.
 */
package app.ext

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.channel.ChannelInfo
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.settings.model.ListItemViewType

object SettingsItemMapper {
    /**
     * Gives a settings row its title (and the app version row its version), in place: subtitles
     * the presenters set stay as they are.
     */
    fun map(context: Context, item: ListItemViewType): ListItemViewType {
        // The when must cover every ListItemViewType, so a new type fails to compile until it gets
        // a string. Titles follow the locale in use when map runs, so a language change needs map
        // again.
        item.title = context.getString(
            when (item) {
                ListItemViewType.PROFILE -> R.string.settings_item_profile
                ListItemViewType.MEDICAL -> R.string.settings_item_medical
                ListItemViewType.INSURANCE -> R.string.settings_item_insurance
                ListItemViewType.TOS -> R.string.settings_item_tos
                ListItemViewType.FAMILY -> R.string.settings_item_family
                ListItemViewType.SIGN_OUT -> R.string.settings_item_sign_out
                ListItemViewType.SUPPORT -> R.string.settings_item_support
                ListItemViewType.TECHNICAL_SUPPORT -> R.string.settings_item_technical_support
                ListItemViewType.REPORT_MEDICAL_CONCERN -> R.string.settings_item_medical_concern
                ListItemViewType.DEBUG -> R.string.settings_item_debug
                ListItemViewType.APP_VERSION -> R.string.settings_item_app_version
                ListItemViewType.INSURANCE_PROVIDER -> R.string.settings_item_insurance_provider
                ListItemViewType.SUBSCRIBER_ID -> R.string.settings_item_subscriber_id
                ListItemViewType.DELETE_MY_ACCOUNT -> R.string.settings_item_delete_account
                ListItemViewType.LANGUAGE -> R.string.settings_item_language
            }
        )
        if (item == ListItemViewType.APP_VERSION) {
            // versionName is read from the installed package.
            item.subtitle = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }
        return item
    }

    /**
     * Puts links on parts of a text: each link's span goes on the first place its text appears.
     */
    fun applyLinks(textView: TextView, vararg links: ChannelInfo) {
        // SpannableString copies the current text together with any spans it already has.
        val text = SpannableString(textView.text)
        links.forEach { link ->
            val start = text.indexOf(link.text)
            if (start >= 0) text.setSpan(link.span, start, start + link.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        // Without LinkMovementMethod the spans would show but not respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}

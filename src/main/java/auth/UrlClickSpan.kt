/*
 * Makes a span of text clickable, so a tap opens url in a web dialog over the given activity.
 */
package auth

import android.app.Activity
import android.text.style.ClickableSpan
import android.view.View
import webview.WebDialogs

/**
 * A link that opens its page in a full-screen web dialog.
 */
class UrlClickSpan(private val activity: Activity, private val url: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebDialogs.createWebDialog(activity, url)
    }
}

/*
 * Opens a URL in a full-screen dialog holding a zoomable web view, shows it at once, and clears
 * that view's cache on dismissal.
 */
package webview

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog

internal object WebDialogs {

	private fun clearWebCache(wv: ZoomWebView, di: DialogInterface) {
		wv.clearCache(true)
	}

	fun createWebDialog(context: Context, url: String): Dialog {
		val dialog = AppCompatDialog(context)
		val webView = ZoomWebView(context)
		webView.loadUrl(url)
		dialog.setContentView(webView)
		dialog.setOnDismissListener { di -> clearWebCache(webView, di) }

		// Skipped when the dialog has no window; copying the current attributes keeps other
		// settings while the size fills the screen and the keyboard resizes content.
		dialog.window?.run {
			val params = WindowManager.LayoutParams()
			params.copyFrom(attributes)
			params.width = WindowManager.LayoutParams.MATCH_PARENT
			params.height = WindowManager.LayoutParams.MATCH_PARENT
			attributes = params
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
		}

		dialog.show()
		return dialog
	}
}

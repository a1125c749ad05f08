/*
 * Web view with DOM storage and JavaScript turned on and touch focus allowed, whose client logs
 * each load error before default handling.
 */
package webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import logging.Logger

@SuppressLint("SetJavaScriptEnabled")
internal class ZoomWebView(context: Context) : WebView(context) {

	init {
		setupSettings()
	}

	private fun setupSettings() = settings.run {
		domStorageEnabled = true
		javaScriptEnabled = true
		// Inside settings.run, names WebSettings lacks, such as these focus flags and
		// webViewClient, resolve to the WebView itself.
		isFocusable = true
		isFocusableInTouchMode = true
		webViewClient = ErrorLoggingClient()
	}

	private class ErrorLoggingClient : WebViewClient() {

		override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
			Logger.log(error.toString())
			super.onReceivedError(view, request, error)
		}
	}
}

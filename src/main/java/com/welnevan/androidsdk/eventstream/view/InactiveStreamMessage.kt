/*
 * Shows a status message for an inactive stream. setTitle fills the text, reveals the view and
 * announces the title, while hide and show only switch visibility and request a redraw.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds

class InactiveStreamMessage : LinearLayout {

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_inactive_stream_message, this)
  }

  private fun getMessageTextView(): TextView {
    return findViewById(ViewIds.message)
  }

  fun hide() {
    visibility = View.GONE
    invalidate()
  }

  fun show() {
    visibility = View.VISIBLE
    invalidate()
  }

  /**
   * An empty title still makes the view visible with blank text. It is not announced, because
   * announceForAccessibility is reached only for non-empty titles.
   */
  fun setTitle(title: CharSequence) {
    getMessageTextView().text = title
    show()
    if (title.isNotEmpty()) {
      announceForAccessibility(title)
    }
  }

}

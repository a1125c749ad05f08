/*
 * Shows the placeholder for a stream with no entries. The constructor inflates view_empty_stream,
 * and callers then fill its header and body text.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.id as ViewIds

class EmptyStreamView : ConstraintLayout {

  /**
   * AttributeSet is non-null here, so this view is built through layout inflation and not directly
   * from code.
   */
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_empty_stream, this)
  }

  fun setBody(string: String) {
    findViewById<TextView>(ViewIds.empty_stream_body).text = string
  }

  /**
   * Fills the name into the empty_stream_header_name format string, then upper-cases the whole
   * result in the device's default locale, so casing rules such as the Turkish dotted i follow
   * that locale.
   */
  fun setHeader(name: String) {
    val heading = context.getString(
      StringIds.empty_stream_header_name,
      name
    )
    findViewById<TextView>(ViewIds.empty_stream_header).text =
      heading.uppercase(java.util.Locale.getDefault())
  }

}

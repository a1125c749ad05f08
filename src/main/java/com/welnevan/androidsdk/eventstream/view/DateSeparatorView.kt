/*
 * Shows a date label between stream entries: the constructor inflates view_date_separator into
 * this layout, and setDate later writes the formatted date into its text view.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds
import org.joda.time.DateTime
import app.ext.dateTimeFormatter

class DateSeparatorView : ConstraintLayout {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_date_separator, this)
  }

  /**
   * Formats the date with the formatter from the context's dateTimeFormatter(false). The text view
   * is looked up on every call, so this works only after the constructor's inflation.
   */
  fun setDate(date: DateTime) {
    findViewById<TextView>(ViewIds.date_separator_text).text =
      date.toString(context.dateTimeFormatter(false))
  }

}

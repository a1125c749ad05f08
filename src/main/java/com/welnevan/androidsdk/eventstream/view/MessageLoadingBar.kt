/*
 * Progress strip for message loading, whose setProgress forwards to the loading_progress bar
 * inside it.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds

class MessageLoadingBar : ConstraintLayout {

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_message_loading_bar, this)
  }

  /**
   * The safe call skips the update when the bar is not found. ProgressBar clamps the value to its
   * own range, so 150 on a max of 100 shows full.
   */
  fun setProgress(progress: Int) {
    findViewById<ProgressBar>(ViewIds.loading_progress)?.let {
      it.progress = progress
    }
  }
}

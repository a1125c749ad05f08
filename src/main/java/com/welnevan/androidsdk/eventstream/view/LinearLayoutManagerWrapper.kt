/*
 * Linear layout manager that turns off predictive item animations, so RecyclerView skips their
 * pre-layout pass.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class LinearLayoutManagerWrapper(context: Context) : LinearLayoutManager(context) {
  override fun supportsPredictiveItemAnimations(): Boolean {
    return false
  }
}

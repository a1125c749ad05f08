/*
 * Shows a primary user's avatar with an optional second avatar for a guarantor, both
 * ProfileImageView children inflated from view_guarantor_avatar and driven by setProfiles.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.widgets.ProfileImageView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds

class GuarantorAvatar : ConstraintLayout {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_guarantor_avatar, this)
  }

  /**
   * The primary avatar always gets primaryUser, even when it is null. The guarantor avatar is made
   * visible and filled only for a non-null guarantor. Passing null, or omitting the argument, sets
   * it to GONE without clearing its earlier profile, so a later call must pass the guarantor again
   * to show one.
   */
  fun setProfiles(primaryUser: User?, guarantor: User? = null) {
    findViewById<ProfileImageView>(ViewIds.primary_avatar).setProfile(primaryUser)
    if (guarantor != null) {
      findViewById<ProfileImageView>(ViewIds.guarantor_avatar).visibility = View.VISIBLE
      findViewById<ProfileImageView>(ViewIds.guarantor_avatar).setProfile(guarantor)
    } else {
      findViewById<ProfileImageView>(ViewIds.guarantor_avatar).visibility = View.GONE
    }
  }
}

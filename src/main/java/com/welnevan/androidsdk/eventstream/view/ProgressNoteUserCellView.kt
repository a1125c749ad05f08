/*
 * Renders one user row in a progress note, with an avatar, a name and a details line inflated from
 * view_progress_note_user_cell. bind sets the details text directly and wraps the other strings in
 * a private User subclass that setUser hands to the avatar and the name. The name, details and
 * image views are also exposed to callers.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.data.UserType
import com.welnevan.androidsdk.widgets.ProfileImageView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds
import app.ext.getUserDisplayName

class ProgressNoteUserCellView : ConstraintLayout {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_progress_note_user_cell, this)
  }

  private fun getProfileImageView(): ProfileImageView =
    findViewById(ViewIds.user_cell_image)

  fun getName(): TextView =
    findViewById(ViewIds.user_cell_name)

  fun getDetails() =
    findViewById<TextView>(ViewIds.user_cell_details)

  fun getImageView(): ImageView =
    getProfileImageView().getImageView()

  /**
   * The shown name comes from getUserDisplayName on the user, not directly from the name passed to
   * bind.
   */
  private fun setUser(user: User) {
    getProfileImageView().setProfile(user)
    getName().text = user.getUserDisplayName()
  }

  /**
   * User built only from bind's strings, with value equality over its five constructor fields.
   */
  private class CellUser(
    private val cellId: String,
    private val cellInitials: String?,
    private val cellName: String,
    private val cellType: UserType,
    private val cellProfileImageUrl: String
  ) : User(
    _id = cellId,
    _initials = cellInitials,
    _fullLegalName = cellName,
    _type = cellType,
    _profileImageUrl = cellProfileImageUrl
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Only another CellUser can be equal, so a plain User with the same values never is.
      if (other !is CellUser) return false
      return cellId == other.cellId &&
        cellInitials == other.cellInitials &&
        cellName == other.cellName &&
        cellType == other.cellType &&
        cellProfileImageUrl == other.cellProfileImageUrl
    }

    override fun hashCode(): Int {
      // Folds the fields in the same order as equals with multiplier 31, and null initials count
      // as 0, so equal cells hash alike.
      var result = cellId.hashCode()
      result = result * 31 + (cellInitials?.hashCode() ?: 0)
      result = result * 31 + cellName.hashCode()
      result = result * 31 + cellType.hashCode()
      result = result * 31 + cellProfileImageUrl.hashCode()
      return result
    }

    override fun toString(): String =
      "CellUser(id=$cellId, initials=$cellInitials, name=$cellName, type=$cellType, profileImageUrl=$cellProfileImageUrl)"
  }

  /**
   * Every bound cell gets id "NONE" and type Patient whatever it shows, so those two fields never
   * tell two cells apart.
   */
  fun bind(name: String, details: String, imageUrl: String, initials: String) {
    getDetails().text = details
    setUser(
      CellUser("NONE", initials, name, UserType.Patient, imageUrl)
    )
  }
}

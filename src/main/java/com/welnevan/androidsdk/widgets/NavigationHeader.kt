/*
 * Header bar view that inflates its layout into itself and exposes the red dot, settings icon and
 * patient selector views so callers can wire them up. Through setUser it shows a user's profile
 * image and display name.
 */
package com.welnevan.androidsdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ext.getUserDisplayName
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.User
import viewbinding.NavigationHeaderBinding

class NavigationHeader : ConstraintLayout {

    private var profileImageView: ProfileImageView? = null
    private var headerText: TextView? = null

    var redDot: View? = null
    var settings: ImageView? = null
    var patientSelector: ConstraintLayout? = null
    var patientSelectorIcon: ImageView? = null

    /**
     * The only constructor takes a Context and an AttributeSet, which is the signature that XML
     * layout inflation calls.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        inflateLayout(context)
    }


    private fun inflateLayout(context: Context) {
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val view = inflater.inflate(R.layout.navigation_header, this)
        bindViews(NavigationHeaderBinding.bind(view))
    }

    private fun bindViews(viewBinding: NavigationHeaderBinding) = with(viewBinding) {
        redDot = redDotView
        settings = settingsIcon
        patientSelector = patientSelectorLayout
        patientSelectorIcon = patientSelectorArrow

        profileImageView = profileImage
        headerText = nameText
    }

    /**
     * This method only forwards the user, and the profile view itself chooses between a remote
     * image and initials.
     */
    fun setUser(userProfile: User) {
        profileImageView?.setProfile(userProfile)
        headerText?.text = userProfile.getUserDisplayName()
    }
}

/*
 * Inflates profile_header_view into itself and shows a user's picture and display name. Both views
 * are looked up once, and setUser may be called again for another user.
 */
package com.welnevan.androidsdk.settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ext.getUserDisplayName
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.widgets.ProfileImageView

/**
 * The top of a profile screen: the person's picture (tap it to change it) and name.
 */
class ProfileHeaderView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    private val image: ProfileImageView
    private val name: TextView

    init {
        // Inflating with this as parent attaches the layout's views directly under this view, so
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.profile_header_view, this)
        image = findViewById(R.id.profile_header_image)
        name = findViewById(R.id.profile_header_name)
    }

    fun setUser(user: User) {
        image.setProfile(user)
        name.text = user.getUserDisplayName()
    }
}

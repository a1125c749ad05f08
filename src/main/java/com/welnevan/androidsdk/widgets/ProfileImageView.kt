/*
 * Circular avatar view that shows either a remote profile picture loaded with Glide or the user's
 * initials in an auto-sized text view. setProfile picks the mode from the user's image URL and
 * initials, and setHideInitials swaps which of the two children is visible. Child lookups go
 * through findCachedView, which stores findViewById results in viewCache.
 */
package com.welnevan.androidsdk.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.User
import app.ext.isDefaultProfileImage
import de.hdodenhof.circleimageview.CircleImageView
import logging.Logger

class ProfileImageView : ConstraintLayout {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        inflateLayout(context)
    }


    private fun inflateLayout(context: Context) {
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        inflater.inflate(R.layout.profile_image_view, this)

        // The literal 1 selects uniform auto-sizing in TextViewCompat, so the initials scale to
        // fit the circle.
        findCachedView(R.id.profileInitial)
                .let { it as AppCompatTextView }
                .also { TextViewCompat.setAutoSizeTextTypeWithDefaults(it, 1) }
    }

    /**
     * INVISIBLE keeps each child's layout space, so switching between image and initials does not
     * resize the view.
     */
    private fun setHideInitials(hide: Boolean) {
        if (hide) {
            findCachedView(R.id.profileInitial)
                .let { it as AppCompatTextView }.visibility = View.INVISIBLE

            findCachedView(R.id.profile_image_view)
                    .let { it as CircleImageView }.visibility = View.VISIBLE
        } else {
            findCachedView(R.id.profileInitial)
                    .let { it as AppCompatTextView }.visibility = View.VISIBLE

            findCachedView(R.id.profile_image_view)
                    .let { it as CircleImageView }.visibility = View.INVISIBLE
        }
    }

    private fun setInitials(user: User?) {
        val initials = user?._initials
        // With no initials the image view is shown anyway, so a null user ends here with an empty
        // image or one that was loaded earlier.
        if (initials == null || initials.isEmpty()) {
            Logger.warn("Profile image is null or empty, and initials are either null or empty.")

            setHideInitials(true)

            return
        }

        findCachedView(R.id.profileInitial)
                .let { it as AppCompatTextView }
                .apply {
                    text = initials
                }
        setHideInitials(false)
    }

    fun getImageView(): CircleImageView {
        return findCachedView(R.id.profile_image_view) as CircleImageView
    }

    /**
     * A null user or a null URL goes to initials, and so does an empty URL or one flagged
     * isDefaultProfileImage. Only a non-empty URL that is not the default hides the initials and
     * starts a load.
     */
    fun setProfile(user: User?) {
        if (user == null) {
            setInitials(user)
            return
        }
        val url = user._profileImageUrl
        if (url == null) {
            setInitials(user)
            return
        }

        if (!url.isDefaultProfileImage && url.isNotEmpty()) {
            setHideInitials(true)
            loadImage(url)
        } else {
            setInitials(user)
        }
    }

    fun hideInitials() {
        setHideInitials(true)
    }

    fun loadImage(url: String) {
        val context = context
        // Glide.with ties the request to the Activity's lifecycle, so no load is started once that
        // Activity is finishing.
        if (context is Activity && context.isFinishing) {
            return
        }

        Glide.with(context).load(url).into(getImageView())
    }

    /**
     * Only views that were found are cached. A missing id returns null and is looked up again on
     * the next call, and the casts at each call site assume both ids exist in the layout.
     */
    private fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}

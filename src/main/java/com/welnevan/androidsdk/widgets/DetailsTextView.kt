/*
 * Compound view that shows an icon, a header, a details line and an optional edit icon, all
 * inflated from a layout into itself. Construction inflates the layout and copies the binding's
 * children into the public view fields. When attributes were supplied, it then reads the styleable
 * values and applies visibility, text, image and tint.
 */
package com.welnevan.androidsdk.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ext.getColorCompat
import app.ext.getDrawableCompat
import app.ext.hide
import app.ext.show
import com.welnevan.androidsdk.R
import viewbinding.DetailsTextViewBinding

/**
 * attrs is a constructor property, so it already holds its value when the init block calls
 * applyAttributes.
 */
class DetailsTextView @JvmOverloads constructor(
        context: Context,
        var attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These fields stay null until bindViews runs during init, and callers can restyle the
     * children through them.
     */
    var image: ImageView? = null
    var header: TextView? = null
    var details: TextView? = null
    var editIcon: ImageView? = null

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

        val view = inflater.inflate(R.layout.details_text_view, this)

        bindViews(DetailsTextViewBinding.bind(view))

        attrs?.let {
            applyAttributes(it)
        }
    }

    private fun bindViews(viewBinding: DetailsTextViewBinding) = with(viewBinding) {
        image = detailsIcon
        header = detailsHeader
        details = detailsBody

        editIcon = detailsEditIcon
    }

    /**
     * Every value is read before recycle, because a TypedArray must not be used once it is
     * recycled.
     */
    private fun applyAttributes(it: AttributeSet) {
        context.obtainStyledAttributes(it, R.styleable.DetailsTextView).let { typedArray ->
            val showDetails = typedArray.getBoolean(R.styleable.DetailsTextView_showDetails, false)
            val showEditIcon = typedArray.getBoolean(R.styleable.DetailsTextView_showEditIcon, false)
            val drawableId = typedArray.getResourceId(R.styleable.DetailsTextView_drawable, -1)

            val detailsText = typedArray.getString(R.styleable.DetailsTextView_textViewText)
            val headerText = typedArray.getString(R.styleable.DetailsTextView_headerText)

            typedArray.recycle()

            // The details line is hidden only when the flag is false and no text is given. For
            // example, showDetails false with the text "Due today" still shows it.
            if (!showDetails && detailsText.isNullOrEmpty()) {
                details?.hide()
            } else {
                details?.show()
                details?.text = detailsText
            }

            if (drawableId != -1) {
                image?.setImageResource(drawableId)
            }
            // The tint is applied whether or not a drawable attribute was set, so an image
            // supplied by the layout is tinted too.
            image?.imageTintList = ColorStateList.valueOf(getColorCompat(R.color.cirrus_blue))
            if (showEditIcon) {
                editIcon?.show()
                editIcon?.setImageDrawable(getDrawableCompat(R.drawable.edit_icon))
                editIcon?.imageTintList = ColorStateList.valueOf(getColorCompat(R.color.cirrus_blue))
            }

            if (!headerText.isNullOrEmpty()) {
                header?.text = headerText
            }
        }
    }
}

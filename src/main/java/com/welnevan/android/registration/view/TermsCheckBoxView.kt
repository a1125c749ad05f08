/*
 * A compound view that inflates the terms checkbox layout into itself and exposes that layout's
 * checkbox and link text.
 */
package com.welnevan.android.registration.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.CheckboxTermsBinding
import com.welnevan.mpc.android.R
import registration.CheckboxHolder

class TermsCheckBoxView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), CheckboxHolder {

    override var checkbox: CheckBox? = null
    var termsLink: TextView? = null

    /**
     * This must stay after the property declarations, because initializers run in order and an
     * earlier init would have its assignments reset to null.
     */
    init {
        inflateView(context)
    }

    private fun setUpView(binding: CheckboxTermsBinding) {
        checkbox = binding.checkbox
        termsLink = binding.termsLink
    }

    private fun inflateView(context: Context) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as root attaches the inflated children to this layout.
        val view = inflater.inflate(R.layout.item_terms_check_box, this)
        val binder = CheckboxTermsBinding.bind(view)
        setUpView(binder)
    }
}

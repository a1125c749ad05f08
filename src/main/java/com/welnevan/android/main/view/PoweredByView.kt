package com.welnevan.android.main.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "powered by" footer of the sign-in screens.
 */
class PoweredByView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)

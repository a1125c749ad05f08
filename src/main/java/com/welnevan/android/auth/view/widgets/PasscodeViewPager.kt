package com.welnevan.android.auth.view.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Pager whose pages change only from code, and whose height follows its tallest page rather than
 * the parent's height spec.
 */
class PasscodeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Used to capture screen touch events. Permanently disallows touch events on the screen.
     */
    @SuppressLint("ClickableViewAccessibility") // No need to call performClick() in this override
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * Used to capture intercept screen touch events. Permanently disallows touch intercept events on
     * the screen.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * Sizes the pager to the height of its tallest child, measured at the available width
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val desiredPasscodeHeight: Int

        // Search through all children to find the tallest child
        val childCount = childCount

        val contentWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val contentWidth = widthSize - paddingLeft - paddingRight
        var maxChildHeight = 0
        // Padding is subtracted and clamped at zero, so padding wider than the pager gives
        // children a zero width, never a negative one.
        val widthSizeAndState = MeasureSpec.makeMeasureSpec(contentWidth.coerceAtLeast(0), contentWidthMode)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // UNSPECIFIED height lets each child report its natural height, which the max below
            // compares.
            child.measure(widthSizeAndState, MeasureSpec.UNSPECIFIED)
            val childHeight = child.measuredHeight
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight
            }
        }
        // With no children, or only zero-height ones, the incoming height spec is kept unchanged.
        desiredPasscodeHeight = if (maxChildHeight != 0) {
            MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }

        // Measures a second time so the pager and its pages use the exact tallest height.
        super.onMeasure(widthMeasureSpec, desiredPasscodeHeight)
    }
}

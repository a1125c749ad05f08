/*
 * Hides a view while the soft keyboard is open and shows it again when the keyboard closes, using
 * 300 ms alpha fades. The check runs on every global layout pass and measures the keyboard from
 * the window's visible display frame.
 */
package app.passcode

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class KeyboardFadeListener(
  private val contentView: View,
  private val hideView: View
) : ViewTreeObserver.OnGlobalLayoutListener {

  private val fadeOut = AlphaAnimation(1f, 0f)
  private val fadeIn = AlphaAnimation(0f, 1f)

  init {
    fadeIn.duration = DURATION
    fadeOut.duration = DURATION

    // Visibility flips when each fade starts, not when it ends. Because of that, the visibility
    // checks in onGlobalLayout do not restart the same fade on later layout passes.
    fadeOut.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        hideView.visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animation) {}
      override fun onAnimationEnd(animation: Animation) {}
    })

    fadeIn.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        hideView.visibility = View.VISIBLE
      }

      override fun onAnimationRepeat(animation: Animation) {}
      override fun onAnimationEnd(animation: Animation) {}
    })
  }

  override fun onGlobalLayout() {
    val r = Rect()
    contentView.getWindowVisibleDisplayFrame(r)
    val screenHeight = contentView.rootView.height
    // This is the height below the visible frame's bottom. For example, a 2000 px root with frame
    // bottom 1200 gives 800. That is above the 300 px threshold, so the keyboard counts as open.
    val keypadHeight = screenHeight - r.bottom

    // The keyboard is treated as open when it covers more than 15% of the screen
    if (keypadHeight > screenHeight * 0.15) {
      // Fades out only from VISIBLE, so repeated layout passes with the keyboard open start the
      // fade once.
      if (hideView.visibility == View.VISIBLE) {
        hideView.startAnimation(fadeOut)
      }
    } else {
      if (hideView.visibility == View.GONE) {
        hideView.startAnimation(fadeIn)
      }
    }
  }

  companion object {
    private const val DURATION = 300L
  }

}

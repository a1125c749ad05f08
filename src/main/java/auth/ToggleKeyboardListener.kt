/*
 * Toggles the soft keyboard on each click, using the input method service from the clicked view's
 * context.
 */
package auth

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class ToggleKeyboardListener : View.OnClickListener {
	override fun onClick(view: View?) {
		val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
	}
}

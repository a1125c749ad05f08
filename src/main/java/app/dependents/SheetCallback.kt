/*
 * A bottom sheet callback that keeps a nullable presenter reference and takes no action on slide
 * or state changes.
 */
package app.dependents

import android.view.View
import sheet.SheetPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetCallback(private val presenter: SheetPresenter?) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }
}

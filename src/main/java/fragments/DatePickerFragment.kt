/*
 * Shows a themed date picker dialog opened at a preset date (now, unless one is given) and hands
 * the chosen date to the listener passed at construction, with OK and Cancel labels taken from
 * string resources.
 */
package fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import org.joda.time.DateTime
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources

@Instrumented
class DatePickerFragment(
	private var listener: DatePickerDialog.OnDateSetListener? = null,
	private val preselectedDate: DateTime = DateTime.now(),
) : androidx.fragment.app.DialogFragment(), TraceFieldInterface {
	override fun onCreateDialog(bundle: Bundle?): Dialog {

		val datePickerDialog = DatePickerDialog(
			requireContext(),
			StyleResources.DatePickerDialogTheme,
			listener,
			preselectedDate.year,
			preselectedDate.monthOfYear - 1, // calendar months are 0 based android, but 1 based in reality
			preselectedDate.dayOfMonth
		)
		// The dialog is its own click handler, so OK reports the picked date to the listener and
		// Cancel closes the dialog.
		datePickerDialog.setButton(
			DatePickerDialog.BUTTON_POSITIVE,
			getString(StringIds.dialog_ok_button),
			datePickerDialog
		)
		datePickerDialog.setButton(
			DatePickerDialog.BUTTON_NEGATIVE,
			getString(StringIds.dialog_cancel_button),
			datePickerDialog
		)

		return datePickerDialog
	}

	override fun onDestroy() {
		super.onDestroy()
		// Dropping the listener once the fragment is destroyed means the fragment no longer keeps
		// a reference to it.
		listener = null
	}

	private val cachedViews = mutableMapOf<Int, View>()

	override fun onDestroyView() {
		super.onDestroyView()
		cachedViews.clear()
	}

	/**
	 * Does nothing with the trace it receives.
	 */
	override fun _nr_setTrace(trace: Trace?) {}
}

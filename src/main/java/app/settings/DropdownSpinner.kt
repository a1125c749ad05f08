/*
 * Spinner that fills itself, when constructed, from the dropdown_options string array, drawing
 * each entry with the spinner_item layout.
 */
package app.settings

import android.content.Context
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import com.welnevan.androidsdk.R

class DropdownSpinner(context: Context) : AppCompatSpinner(context) {
    init {
        val adapter = ArrayAdapter(
            context,
            R.layout.spinner_item,
            resources.getStringArray(R.array.dropdown_options)
        )
        setAdapter(adapter)
    }
}

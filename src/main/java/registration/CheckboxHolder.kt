/*
 * Gives access to a CheckBox view, which may be null.
 */
package registration

import android.widget.CheckBox

interface CheckboxHolder {
    val checkbox: CheckBox?
}

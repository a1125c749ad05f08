/*
 * Builds the edit dialog for one profile field. The view type chooses the content: DEFAULT creates
 * a PaddedEditText, GENDER_SPINNER a DropdownSpinner, and the other stays null. setTitle and
 * setValueAndHint fill the dialog before build. build attaches change listeners that report the
 * field to the listener, plus a save button that passes on the current text or the selected item.
 */
package com.welnevan.androidsdk.settings.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.AdapterView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import app.settings.DropdownSpinner
import app.settings.PaddedEditText
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.shared.data.UserProfile.Field

/**
 * The dialog that edits one profile field: a text box, or for the gender a dropdown. Save hands
 * the new value to the listener.
 */
class ProfileFieldDialogBuilder(
    private val context: Context,
    private val field: Field,
    private val listener: SettingsInteractionListener,
    viewType: FieldViewType = FieldViewType.DEFAULT
) {
    enum class FieldViewType { DEFAULT, GENDER_SPINNER }

    interface SettingsInteractionListener {
        fun onFieldChanged(field: Field)
        fun onSave(field: Field, value: String?, isFavorite: Boolean?, giveAway: List<String>?)
    }

    /**
     * A fixed id lets the framework save and restore the typed text with the view state.
     */
    private val editText = if (viewType == FieldViewType.DEFAULT) PaddedEditText(context).apply { id = android.R.id.edit } else null
    private val spinner = if (viewType == FieldViewType.GENDER_SPINNER) DropdownSpinner(context) else null
    private var title = 0

    fun setTitle(@StringRes title: Int) {
        this.title = title
    }

    fun setValueAndHint(value: String, hint: String) {
        editText?.setText(value)
        editText?.hint = hint
        spinner?.let { s ->
            (0 until s.count).firstOrNull { s.getItemAtPosition(it).toString().equals(value, true) }?.let { s.setSelection(it) }
        }
    }

    fun build(): Dialog {
        // Attached in build, after setValueAndHint, so the prefilled text does not count as a
        // change.
        editText?.doAfterTextChanged { listener.onFieldChanged(field) }
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = listener.onFieldChanged(field)
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(editText ?: spinner)
            .setPositiveButton(R.string.profile_field_save) { _, _ ->
                listener.onSave(field, editText?.text?.toString() ?: spinner?.selectedItem?.toString(), null, null)
            }
            .setNegativeButton(R.string.sign_out_cancel, null)
            .create()
    }
}

/*
 * Form view where the user picks a state from a spinner and submits it as a conversation event.
 * The spinner shows full state names, and locationCodes holds the matching codes at the same
 * indices, so a position maps directly to a code. Callers set the subtitle, the name text, a
 * preselected location and an Observer. A submit click either closes the form, sends the chosen
 * location, or shows an error for the placeholder entry.
 */
package com.welnevan.androidsdk.widgets.asklocation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.ConversationEvent
import app.ext.getStringRes
import app.ext.hide
import app.ext.setupWithSubtitle
import app.ext.show
import app.ext.showLongToast
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.session.SdkSession
import io.reactivex.Observer
import viewbinding.AskLocationViewBinding

class AskLocationView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var binding: AskLocationViewBinding? = null
    private var submitButton: CircularProgressButton? = null

    private val sessionManager = SdkSession

    /**
     * These initializers run before the init block below, so the adapter already exists when
     * inflateLayout calls setupSpinner.
     */
    private val locationCodes = resources.getStringArray(R.array.ask_location_states)
    private val locationNames = resources.getStringArray(R.array.ask_location_states_full_name)
    private val adapter: ArrayAdapter<String> = ArrayAdapter(context, R.layout.spinner_item_asklocation, locationNames)

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val view = inflater.inflate(R.layout.ask_location_view, this)

        binding = AskLocationViewBinding.bind(view)

        setupSpinner()
    }

    /**
     * An unknown or null code resets the spinner to position 0 and keeps the previously stored
     * value, while a known code is stored and selected. getPosition returns the first position
     * that holds the name, which equals locationIndex unless names repeat.
     */
    var persistedLocationSelection: String? = null
        set(location) {
            val locationIndex = locationCodes.indexOf(location)
            if (locationIndex == -1) {
                binding?.locationSpinner?.setSelection(0)
            } else {
                field = location
                adapter.getItem(locationIndex).let {
                    adapter.getPosition(it)
                }.let {
                    binding?.locationSpinner?.setSelection(it)
                }
            }
        }

    private fun setupSpinner() {
        binding?.locationSpinner?.also {
            it.adapter = adapter
        }
        submitButton = binding?.submitButton
    }

    fun setButtonProgress(isLoading: Boolean) {
        if (isLoading) submitButton?.startAnimation() else submitButton?.revertAnimation()
    }

    fun setSubtitle(multiplePatients: Boolean) {
        if (multiplePatients) {
            binding?.subtitleText?.setupWithSubtitle(resources.getString(R.string.ask_location_subtitle_question), resources.getString(R.string.ask_location_subtitle_dependent))
        } else {
            binding?.subtitleText?.setupWithSubtitle(resources.getString(R.string.ask_location_subtitle_question), resources.getString(R.string.ask_location_subtitle_guarantor))
        }
    }

    fun setNameText(showDefaultMessage: Boolean, patientFirstName: String) {
        if (showDefaultMessage) {
            binding?.nameText?.hide()
        } else {
            binding?.nameText?.show()
            binding?.nameText?.text = String.format(resources.getString(R.string.ask_location_name_text), patientFirstName)
        }
    }

    fun setClickListener(clickListener: Observer<ConversationEvent>) {
        submitButton?.setOnClickListener {
            setButtonProgress(true)
            // The spinner position is used as an index into locationCodes, which relies on the
            // codes array running parallel to the displayed names. The !! relies on the binding
            // that init sets.
            val location = locationCodes[binding?.locationSpinner?.selectedItemPosition!!]
            // Picking the user's current location only closes the form. The placeholder is
            // recognised when the code equals the select_location string, and only that branch
            // turns the loading animation back off.
            if (location == sessionManager.currentUser?.currentLocation) {
                clickListener.onNext(ConversationEvent.CloseEvent)
            } else if (location != getStringRes(R.string.select_location)) {
                clickListener.onNext(ConversationEvent.SendLocationEvent(location))
            } else {
                showLongToast(R.string.select_location_error)
                setButtonProgress(false)
            }
        }
    }
}

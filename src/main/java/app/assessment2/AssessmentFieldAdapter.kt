/*
 * Shows a list of assessment fields in a RecyclerView, with one view holder per field type: an
 * options list for radio and multiselect fields, a text input, or a date input that opens a picker
 * dialog. Stored answers come in through `selected`, keyed by field name, and fill in each row
 * when it is bound. New answers go out as AssessmentAction.SelectAnswer events on
 * itemSelectedEvent, which option rows share with their nested AssessmentOptionAdapter. Date rows
 * also need fragmentManager to show their picker.
 */
package app.assessment2

import android.app.DatePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.assessment.AssessmentAction
import app.ext.formatDate
import com.welnevan.androidsdk.data.AssessmentField
import com.welnevan.androidsdk.data.AssessmentOption
import io.reactivex.subjects.PublishSubject
import fragments.DatePickerFragment
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import viewbinding.DateFieldBinding
import viewbinding.OptionsFieldBinding
import viewbinding.TextFieldBinding

/**
 * selected maps a field name to its stored answer. itemSelectedEvent is a PublishSubject, so
 * subscribers receive only the events emitted after they subscribe.
 */
class AssessmentFieldAdapter(
    var data: List<AssessmentField> = emptyList(),
    var selected: Map<String, Any?> = emptyMap(),
    var fragmentManager: FragmentManager? = null,
    var mvpView: AssessmentViewInterface? = null,
    val itemSelectedEvent: PublishSubject<AssessmentAction> = PublishSubject.create()
): RecyclerView.Adapter<AssessmentFieldAdapter.FieldViewHolder>() {

    /**
     * A date input sets this when clicked, and onDateSet reads it. It belongs to the adapter, not
     * to a holder, so it holds the last date field clicked in any row.
     */
    var selectedField: AssessmentField? = null

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    /**
     * viewType is the field type's ordinal from getItemViewType. A field with a null type gets -1,
     * which matches no branch and throws, as does any other type outside these four.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        return when {
            viewType == AssessmentField.Type.RADIO.ordinal -> {
                OptionsViewHolder(OptionsFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false),false)
            }
            viewType == AssessmentField.Type.MULTISELECT.ordinal -> {
                OptionsViewHolder(OptionsFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false),true)
            }
            viewType == AssessmentField.Type.TEXT.ordinal -> {
                TextViewHolder(TextFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
            viewType == AssessmentField.Type.DATE.ordinal -> {
                DateViewHolder(DateFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
            else -> {
                throw Error("No view type")
            }
        }
    }

    /**
     * For example, a TEXT field returns TEXT.ordinal, and onCreateViewHolder turns that into a
     * TextViewHolder.
     */
    override fun getItemViewType(position: Int): Int = data[position].type?.ordinal ?: -1

    /**
     * These are inner classes so that holders can read the adapter's selected, fragmentManager and
     * itemSelectedEvent.
     */
    abstract inner class FieldViewHolder(binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(field: AssessmentField)
    }

    inner class OptionsViewHolder(private val binding: OptionsFieldBinding, multiSelect: Boolean) :
        FieldViewHolder(binding) {

        private var label: TextView? = binding.label
        private var optionsList: RecyclerView? = binding.optionsList
        /**
         * The nested adapter is made once per holder and reused on every bind. It is given the
         * outer subject, so option choices reach the same subscribers as the other rows.
         */
        private var optionsAdapter = AssessmentOptionAdapter(itemSelectedEvent = itemSelectedEvent, isMultiSelect = multiSelect)

        override fun bind(field: AssessmentField) {
            label?.text = field.label
            optionsList?.layoutManager = LinearLayoutManager(binding.root.context)
            // Each option paired with whether it matches the stored answer
            val options = ArrayList<Pair<AssessmentOption, Boolean>>()
            // If field.options is null, the list stays empty and no option rows appear.
            field.options?.forEach { option ->
                options.add(Pair(option, option.value == selected[field.name]))
            }
            optionsAdapter.data = options
            optionsAdapter.assessmentField = field
            // The adapter is set again on every bind so the list picks up the new data and field.
            optionsList?.adapter = optionsAdapter
        }
    }

    inner class TextViewHolder(private val binding: TextFieldBinding) : FieldViewHolder(binding) {
        private var label: TextView? = binding.label
        var input: EditText? = binding.input
        private var watcher: TextWatcher? = null

        override fun bind(field: AssessmentField) {
            label?.text = field.label
            // The new watcher is only added after setText, so filling in the stored answer does
            // not emit an answer event.
            watcher?.let { input?.removeTextChangedListener(it) }

            // With no stored answer the input is cleared, so a recycled view shows no text
            // from another field.
            input?.setText(selected[field.name]?.toString() ?: "")

            // The previous field's watcher is removed above, so a recycled input sends answers
            // only for the field it is bound to.
            val newWatcher = object : TextWatcher {
                // Typing "ab" into an empty input emits ["a"] and then ["ab"].
                override fun afterTextChanged(s: Editable?) {
                    // The whole current text is sent as a single-element list on every edit.
                    itemSelectedEvent.onNext(
                        AssessmentAction.SelectAnswer(
                            field = field,
                            answer = listOf(s.toString())
                        )
                    )
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            watcher = newWatcher
            input?.addTextChangedListener(newWatcher)
        }
    }

    inner class DateViewHolder(private val binding: DateFieldBinding) : FieldViewHolder(binding), DatePickerDialog.OnDateSetListener {
        private var label: TextView? = binding.label
        var input: EditText? = binding.input

        override fun bind(field: AssessmentField) {
            label?.text = field.label

            // With no stored answer the input is cleared, so a recycled view shows no date from
            // another field.
            input?.setText("")
            selected[field.name]?.let {
                // The stored value is parsed from its string form as a Joda LocalDateTime, the ISO
                // form that onDateSet emits. formatDate takes month, day and year in that order.
                val date = LocalDateTime.parse(it.toString())
                val formattedDate = formatDate(date.monthOfYear,date.dayOfMonth,date.year)
                input?.setText(formattedDate)
            }

            input?.setOnClickListener {
                // This records the field before the picker opens, so onDateSet knows which field
                // the chosen date belongs to.
                selectedField = field

                // The picker opens on the stored date only when that answer is non-empty; here it
                // is parsed with DateTime.parse.
                val fragment = if (selected[field.name] != null && selected[field.name].toString().isNotEmpty()) {
                    DatePickerFragment(listener = this@DateViewHolder, preselectedDate = DateTime.parse(selected[field.name].toString()))
                }
                else {
                    DatePickerFragment(listener = this@DateViewHolder)
                }
                // With no fragmentManager the click does nothing. The field name is used as the
                // dialog tag.
                fragmentManager?.let {
                    fragment.show(it, field.name)
                }
            }
        }

        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // DatePicker months start at zero, hence the +1. For example, 5 March 2024 arrives as
            // month 2 and becomes formatDate(3, 5, 2024). Its output is then parsed with
            // "MM/dd/yyyy", so the two must agree.
            val formattedDate = formatDate(month + 1, dayOfMonth, year)
            val formatter = DateTimeFormat.forPattern("MM/dd/yyyy")
            // Joda's LocalDateTime.toString gives ISO text such as 2024-03-05T00:00:00.000, which
            // bind parses back later.
            val localDateTime = formatter.parseLocalDateTime(formattedDate).toString()

            // Without a selected field the input is cleared
            input?.setText(selectedField?.let {
                // The answer is emitted before the text is set. The let block returns
                // formattedDate, and that becomes the input's text.
                itemSelectedEvent.onNext(
                    AssessmentAction.SelectAnswer(
                        field = it,
                        answer = listOf(localDateTime)
                    )
                )
                formattedDate
            })
        }
    }

}

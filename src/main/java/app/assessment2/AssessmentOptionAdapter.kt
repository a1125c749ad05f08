/*
 * Shows assessment options as checkbox rows and reports the chosen values. Taps update
 * selectedPositions and call notifyItemChanged, and the resulting rebind, not the tap itself,
 * emits SelectAnswer on itemSelectedEvent. Single-select keeps one position and refreshes the
 * previously chosen row, while multi-select toggles positions. assessmentField must be set before
 * rows are bound.
 */
package app.assessment2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AssessmentAction
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds
import com.welnevan.androidsdk.data.AssessmentField
import com.welnevan.androidsdk.data.AssessmentOption
import io.reactivex.subjects.PublishSubject

class AssessmentOptionAdapter(
  var data: List<Pair<AssessmentOption, Boolean>> = emptyList(),
  val itemSelectedEvent: PublishSubject<AssessmentAction> = PublishSubject.create(),
  val isMultiSelect: Boolean = false
) : RecyclerView.Adapter<AssessmentOptionAdapter.OptionViewHolder>() {

  inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
      itemView.setOnClickListener { view ->
        if (!isMultiSelect) {
          // Clearing first keeps at most one position, and clearing autoSelectPending stops a
          // default option from being re-selected on later binds.
          selectedPositions.clear()
          selectedPositions.add(bindingAdapterPosition)
          autoSelectPending = false

          // Rebinds the previously chosen row so it shows unchecked.
          if (lastSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(lastSelectedPosition)
          }
          lastSelectedPosition = bindingAdapterPosition
        } else {
          if (selectedPositions.contains(bindingAdapterPosition)) {
            selectedPositions.remove(bindingAdapterPosition)
          } else {
            selectedPositions.add(bindingAdapterPosition)
          }
        }

        notifyItemChanged(bindingAdapterPosition)
      }
    }

    fun bindSelected(option: AssessmentOption) {
      itemView.findViewById<TextView>(ViewIds.optionLabel).text = option.label
      itemView.findViewById<CheckBox>(ViewIds.optionCheckBox).isChecked = true

      if (isMultiSelect) {
        // Values follow tap order, not row order: tapping rows 2 then 0 sends data[2]'s value,
        // then data[0]'s.
        val selectedValues = selectedPositions.map { data[it].first.value }
        itemSelectedEvent.onNext(AssessmentAction.SelectAnswer(assessmentField, selectedValues))
      } else {
        // Only the selected option is sent, so the answer holds exactly one value.
        val selectedItems = listOf(option.value) //The item that is what is being selected
        itemSelectedEvent.onNext(AssessmentAction.SelectAnswer(assessmentField, selectedItems))
      }
    }

    fun bindUnselected(option: AssessmentOption) {
      itemView.findViewById<TextView>(ViewIds.optionLabel).text = option.label
      itemView.findViewById<CheckBox>(ViewIds.optionCheckBox).isChecked = false

      // In multi-select, binding an unchecked row also sends the current list, so removing a
      // choice publishes the shorter list; single-select sends nothing here.
      if (isMultiSelect) {
        val selectedValues = selectedPositions.map { data[it].first.value }
        itemSelectedEvent.onNext(AssessmentAction.SelectAnswer(assessmentField, selectedValues))
      }
    }
  }

  /**
   * Read on every bind, so binding before it is set throws UninitializedPropertyAccessException.
   */
  lateinit var assessmentField: AssessmentField

  val selectedPositions: MutableList<Int> = arrayListOf()
  private var lastSelectedPosition = RecyclerView.NO_POSITION

  override fun getItemCount(): Int {
    return data.size
  }
  /**
   * Stays true until a default is applied or the user taps in single-select mode.
   */
  private var autoSelectPending = true

  override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
    // when a single option has been preselected by the default value
    // no need for user to tap on to enable next
    val autoSelect = data[position].second
    // An existing selection wins; otherwise only the first flagged row bound in single-select is
    // auto-selected, so if rows 0, 1 and 2 are bound in order with flags false, true, true, row 1
    // becomes selected and row 2 stays unchecked.
    if (selectedPositions.contains(position)) {
      holder.bindSelected(data[position].first)
    } else if (!isMultiSelect && autoSelect && autoSelectPending) {
      autoSelectPending = false
      selectedPositions.add(position)
      // Recorded so that a later tap rebinds this row as unchecked.
      lastSelectedPosition = selectedPositions.last().toInt()
      holder.bindSelected(data[position].first)
    }
    else {
      holder.bindUnselected(data[position].first)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
    val layoutRes = if (isMultiSelect) LayoutIds.multi_select_option_item else LayoutIds.single_select_option_item
    val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    return OptionViewHolder(view)
  }
}

/*
 * Lists titled choices with a check mark on a single selected row and publishes an answer on
 * itemSelectedEvent whenever a selected row is bound. A click only records positions and calls
 * notifyItemChanged. onBindViewHolder then redraws the affected rows. So a selected row that is
 * bound again, for example when it scrolls back into view, publishes again.
 */
package dratenex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.R
import app.ext.hide
import app.ext.show
import io.reactivex.subjects.PublishSubject

class ChoiceAdapter(
    var data: List<Pair<String, Boolean>> = emptyList(),
    var questionName: String? = null,
    val itemSelectedEvent: PublishSubject<Any> = PublishSubject.create()
) : RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder>() {

    /**
     * Cleared by the first preselected row to be bound or by any click. After that, the Boolean in
     * data no longer sets the selection.
     */
    private var pendingInitialSelection: Boolean = true
    private var previousPosition: Int = -1
    var selectedPosition: Int = -1

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val initiallySelected = data[position].second

        if (position == selectedPosition) {
            holder.bindSelected(data[position].first)
        } else if (initiallySelected && pendingInitialSelection) {
            // Only the first preselected item is taken over as the selection
            pendingInitialSelection = false
            selectedPosition = position
            previousPosition = position
            holder.bindSelected(data[position].first)
        } else {
            holder.bindUnselected(data[position].first)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.choice_item, parent, false)
        return ChoiceViewHolder(view)
    }

    inner class ChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                onItemClick(it)
            }
        }

        /**
         * Example: with row 2 selected, a click on row 5 rebinds row 2 unchecked and row 5
         * checked, and leaves previousPosition at 5. With no earlier selection, only the clicked
         * row is refreshed.
         */
        private fun onItemClick(v: View) {
            selectedPosition = bindingAdapterPosition
            pendingInitialSelection = false
            previousPosition = if (previousPosition == -1) {
                selectedPosition
            } else {
                notifyItemChanged(previousPosition)
                selectedPosition
            }
            notifyItemChanged(selectedPosition)
        }

        fun bindSelected(title: String) {
            itemView.findViewById<TextView>(R.id.choiceText).text = title
            itemView.findViewById<ImageView>(R.id.check_mark).show()
            itemSelectedEvent.onNext(answer(questionName, title))
        }

        fun bindUnselected(title: String) {
            itemView.findViewById<TextView>(R.id.choiceText).text = title
            itemView.findViewById<ImageView>(R.id.check_mark).hide()
        }
    }
}

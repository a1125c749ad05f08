/*
 * RecyclerView adapter for settings items. Each item is bound by a SettingsViewHolder that passes
 * interactions to the optional listener.
 */
package app.settings

import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.settings.model.ListItemViewType
import android.view.ViewGroup

open class ListAdapter constructor(
    private val callbacks: ListItemListener?,
    data: List<ListItemViewType>
) : RecyclerView.Adapter<SettingsViewHolder>() {

    /**
     * Reassigning this list sends no change notification, so the caller notifies the adapter.
     */
    var items = data

    // Each position gets its own view type.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        // viewType is ignored, and every holder is built the same way.
        return SettingsViewHolder.create(parent.context, parent, callbacks)
    }
}

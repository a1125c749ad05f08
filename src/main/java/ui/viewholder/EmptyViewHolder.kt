/*
 * Wraps a row view in a RecyclerView holder without any binding logic.
 */
package ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(
		view: View
) : RecyclerView.ViewHolder(view)

/*
 * Binds one settings row from a ListItemViewType: its title, optional subtitle and icon, and a
 * click listener that reports the type back. The title, image and details properties look up the
 * row's DetailsTextView on every access and return its parts. bind sets the click listener before
 * the content. create inflates the row layout for a parent without attaching it.
 */
package app.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.settings.model.ListItemViewType
import com.welnevan.androidsdk.widgets.DetailsTextView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds

class SettingsViewHolder(itemView: View, private val listener: ListItemListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * findViewById runs again on each access; nothing is cached in the holder.
     */
    private val title: TextView?
       get() {
           return itemView.findViewById<DetailsTextView>(ViewIds.settings_item).header

       }

    private val image: ImageView?
      get() {
          return itemView.findViewById<DetailsTextView>(ViewIds.settings_item).image

      }

    private val details: TextView?
      get() {
          return itemView.findViewById<DetailsTextView>(ViewIds.settings_item).details

      }

    /**
     * Both listener and content are set on every bind, so a recycled row shows only the item now
     * bound.
     */
    fun bind(type: ListItemViewType) {
        bindClickListener(type)
        bindContent(type.title, type.subtitle, type.resId)
    }


    /**
     * A null subtitle hides the details line, and a later non-null subtitle makes it visible
     * again.
     */
    private fun bindContent(titleText: String, detailsText: String?, imageRes: Int) {
        title?.text = titleText
        // resId is used as the drawable resource for the row icon.
        image?.setImageResource(imageRes)

        if (detailsText != null) {
            details?.text = detailsText
            details?.visibility = View.VISIBLE
        } else {
            // Items without a subtitle hide the details line entirely
            itemView.findViewById<DetailsTextView>(ViewIds.settings_item).details?.visibility = View.GONE
        }
    }

    private fun bindClickListener(type: ListItemViewType?) {
        if (type != null) {
            // The lambda captures this type, so a tap reports the item last bound; with a null
            // listener taps do nothing.
            itemView.setOnClickListener { listener?.onListItemSelected(type) }
        } else {
            itemView.setOnClickListener(null)
        }
    }

    companion object {
        fun create(context: Context, parent: ViewGroup, listener: ListItemListener?): SettingsViewHolder {
            // attachToRoot is false: the parent supplies layout params, and RecyclerView attaches
            // the view itself.
            val view = LayoutInflater.from(context).inflate(LayoutIds.item_settings, parent, false)
            return SettingsViewHolder(view, listener)
        }
    }
}

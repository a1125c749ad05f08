/*
 * Adapts a list of dependents for a RecyclerView, with an optional header view at position 0 and
 * an optional footer view at the last position. Item count, view type and bind position all depend
 * on whether header and footer are currently set, so these three must agree on the same offset.
 * Header and footer rows wrap the stored views in EmptyViewHolder. Every other row binds a
 * Dependent and reports taps through a PublishSubject exposed by getClicks.
 */
package app.dependents

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import com.welnevan.androidsdk.R.id as ViewIds
import com.welnevan.androidsdk.data.Dependent
import io.reactivex.Observable
import ui.viewholder.EmptyViewHolder
import ui.viewholder.UserViewHolder

class DependentAdapter(private val data: List<Dependent>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var header: View? = null
    private var footer: View? = null
    private val clicks = PublishSubject.create<Dependent>()

    companion object {
        const val ITEM_HEADER = 100001
        const val ITEM_FOOTER = 100000
        const val ITEM_USER = 100002
    }

    /**
     * A PublishSubject delivers only the clicks made after subscription, so subscribe before rows
     * can be tapped.
     */
    fun getClicks(): Observable<Dependent> = clicks

    /**
     * Setting a header or footer sends no change notification, so the new count takes effect only
     * when the adapter is next notified or attached.
     */
    fun setFooter(view: View?) {
        footer = view
    }

    fun setHeader(view: View?) {
        header = view
    }

    override fun getItemCount(): Int {
        var count = data.size
        header?.run {
            count += 1
        }
        footer?.run {
            count += 1
        }
        return count
    }

    /**
     * The header is tested first. With 3 dependents plus both views the count is 5: position 0 is
     * the header, 4 is the footer and 1 to 3 are users. With no data and both views, 0 is the
     * header and 1 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            header != null && position == 0 -> {
                ITEM_HEADER
            }
            footer != null && position == itemCount - 1 -> {
                ITEM_FOOTER
            }
            else -> {
                ITEM_USER
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        var myPosition = position
        when (getItemViewType(myPosition)) {
            ITEM_FOOTER -> {}
            ITEM_HEADER -> {}
            else -> {
                // Skip over the header row
                if (header != null && myPosition > 0) {
                    // Example: with a header set, position 1 maps to data[0].
                    myPosition--
                }
                (holder as? UserViewHolder)?.bind(data[myPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ITEM_FOOTER -> {
                // Throws if the view was cleared after its view type was computed.
                return EmptyViewHolder(footer ?: throw IllegalStateException("Footer view not set"))
            }
            ITEM_HEADER -> {
                return EmptyViewHolder(header ?: throw IllegalStateException("Header view not set"))
            }
            else -> {
                return DependentViewHolder(parent)
            }
        }

    }

    inner class DependentViewHolder(parent: ViewGroup) :
        UserViewHolder(UserViewHolder.inflate(parent)) {

        /**
         * The listener is replaced on each bind, so a recycled row emits the dependent it
         * currently shows.
         */
        override fun bind(user: Dependent) {
            super.bind(user)
            if (user.redDot) {
                itemView.findViewById<View>(ViewIds.redDot).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(ViewIds.redDot).visibility = View.GONE
            }

            itemView.setOnClickListener { emitUserClick(user, it) }
        }

        private fun emitUserClick(user: Dependent, view: View) {
            clicks.onNext(user)
        }
    }
}

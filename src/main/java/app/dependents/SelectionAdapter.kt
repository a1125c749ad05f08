/*
 * Shows one StreamViewHolder per StreamViewModel and funnels selections from the rows into a
 * single PublishSubject exposed by getSelections.
 */
package app.dependents

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import ui.viewholder.StreamViewHolder

class SelectionAdapter(private val data: List<StreamViewModel>) :
    RecyclerView.Adapter<StreamViewHolder>() {
    private val selections = PublishSubject.create<String>()

    fun getSelections(): Observable<String> = selections

    override fun onBindViewHolder(holder: StreamViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * viewType is ignored. Every holder created receives the same subject, so events from any row
     * surface on the one observable.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StreamViewHolder =
        StreamViewHolder.create(
            parent,
            selections
        )

    override fun getItemCount(): Int = data.size
}

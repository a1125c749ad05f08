/*
 * Fragment that shows support information as a RecyclerView list. The presenter is created along
 * with the fragment and receives its lifecycle. onViewCreated attaches the adapter and layout
 * manager, then subscribes to the presenter's items, and each emission replaces the whole list.
 * Through SupportInfoView the fragment also supplies a subtitle built from the customer email and
 * maps each item with SettingsItemMapper using its context.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.settings.model.ListItemViewType
import com.welnevan.androidsdk.settings.presenter.SupportInfoPresenterImpl
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.id as ViewIds
import fragments.BaseFragment
import presenters.SupportInfoPresenter
import io.reactivex.disposables.Disposable
import app.ext.disposeAll
import app.ext.initFragmentAccessibility
import app.ext.SettingsItemMapper
import app.ext.showToolbarWithTitle

class SupportInfoFragment : BaseFragment(), SupportInfoView {

    /**
     * The adapter is a property, so it starts empty and the same instance is attached again each
     * time the view is created.
     */
    private val supportInfoAdapter = SupportInfoAdapter(emptyList())
    /**
     * Holds the presenter subscriptions; they are disposed at the start of every subscribe call.
     */
    private val subscriptions = ArrayList<Disposable>()

    private var presenter: SupportInfoPresenter = SupportInfoPresenterImpl(this, lifecycle)

    /**
     * Looked up on every call. requireView throws when no view exists, so this works only while
     * the view is alive.
     */
    private fun getSupportInfoList() = requireView().findViewById<RecyclerView>(ViewIds.support_info_list)

    /**
     * Replaces all items and redraws every row, since notifyDataSetChanged reports no finer
     * change.
     */
    private fun onInfoItemsLoaded(items: List<ListItemViewType>) {
        supportInfoAdapter.items = items
        supportInfoAdapter.notifyDataSetChanged()
    }

    /**
     * Only a null email falls back to the default support email resource; an empty string is used
     * as it is.
     */
    override fun getSubtitle(customerEmail: String?): String {
        return getString(StringIds.settings_support_subtitle, customerEmail ?: getString(StringIds.default_support_email))
    }

    /**
     * requireContext throws if the fragment is not attached.
     */
    override fun transform(listItemViewType: ListItemViewType): ListItemViewType {
        return SettingsItemMapper.map(requireContext(), listItemViewType)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initFragmentAccessibility(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.frag_support_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSupportInfoList().adapter = supportInfoAdapter
        getSupportInfoList().layoutManager = LinearLayoutManager(context)
        subscribe()

        showToolbarWithTitle(StringIds.settings_support_title)
    }

    /**
     * Disposing first means a repeated call, such as when the view is created again, does not
     * leave an earlier subscription still feeding the adapter.
     */
    fun subscribe() {
        subscriptions.disposeAll()
        subscriptions.add(presenter.items.subscribe(::onInfoItemsLoaded))
    }
}

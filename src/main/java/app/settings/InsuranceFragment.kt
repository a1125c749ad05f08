/*
 * Shows a list of insurance settings items in a RecyclerView with a progress bar overlay, driven
 * by a presenter created together with the fragment. The presenter calls back through
 * InsuranceView: setLoading toggles the progress bar, getUnverifiedMessage supplies a label and
 * transform maps each item through SettingsItemMapper. onCreateView inflates the layout and calls
 * bindViews, which wires the list and then subscribes to presenter.items, so every emission
 * replaces the adapter's whole list.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.settings.model.ListItemViewType
import com.welnevan.androidsdk.settings.presenter.InsuranceInfoPresenterImpl
import com.welnevan.androidsdk.R.string as StringIds
import viewbinding.RecyclerProgressBinding
import fragments.BaseFragment
import presenters.InsurancePresenter
import io.reactivex.disposables.Disposable
import app.ext.SettingsItemMapper
import app.ext.disposeAll
import app.ext.hide
import app.ext.inject
import app.ext.show
import app.ext.showToolbarWithTitle

class InsuranceFragment : BaseFragment(), InsuranceView {

  // Interface to the presenter.
  private var presenter: InsurancePresenter = InsuranceInfoPresenterImpl(this, lifecycle)

  // Subscriptions for RxJava.
  private val subscriptions: MutableList<Disposable> = mutableListOf()

  // The adapter for the items shown in the list.
  private val adapter: SupportInfoAdapter = SupportInfoAdapter(mutableListOf())

  private var recyclerView: RecyclerView? = null
  private var progressBar: ProgressBar? = null

  /**
   * When loading, the bar is announced for accessibility, shown and brought to front so it draws
   * above the list; nothing happens before bindViews has set progressBar.
   */
  override fun setLoading(state: Boolean) {
    if (state) {
      progressBar?.announceForAccessibility(getString(StringIds.ACCESSIBILITY_LOADING))
      progressBar?.show()
      progressBar?.bringToFront()
    } else {
      progressBar?.hide()
    }
  }

  override fun getUnverifiedMessage(): String = getString(StringIds.UNVERIFIED_SUBSCRIBER)

  override fun onAttach(context: Context) {
    super.onAttach(context)

    inject()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val binding = RecyclerProgressBinding.inflate(layoutInflater, container, false)
    bindViews(binding)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    showToolbarWithTitle(StringIds.INSURANCE_TITLE)
  }

  /**
   * Binds Views/Adapters to variables.
   */
  fun bindViews(binding: RecyclerProgressBinding) {
    recyclerView = binding.recyclerView
    recyclerView?.adapter = adapter
    recyclerView?.layoutManager = LinearLayoutManager(context)
    progressBar = binding.progressBar
    subscribe()
  }

  /**
   * Manages subscriptions with event dispatchers.
   */
  @SuppressLint("NotifyDataSetChanged")
  fun subscribe() {
    // Disposing first means a recreated view replaces the earlier subscription instead of adding a
    // second one that would update the adapter twice.
    subscriptions.disposeAll()

    subscriptions.add(presenter.items
      .subscribe {
        // The list is replaced wholesale, so a full notifyDataSetChanged is used rather than
        // per-item change events.
        adapter.items = it
        adapter.notifyDataSetChanged()
    })
  }

  /**
   * requireContext throws if the fragment is not attached, so this may only be called while
   * attached.
   */
  override fun transform(item: ListItemViewType) = SettingsItemMapper.map(requireContext(), item)
}

/*
 * Shows the session's dependents in a list with a footer row, and turns presenter and session
 * events into list refreshes and navigation. The presenter is built with this fragment as its
 * view, which exposes dependent clicks from the adapter and footer clicks as backEvents. subscribe
 * runs on each onStart and listens for three things: data changes, a Dismiss effect that swaps in
 * the family screen, and any later SelectedUser state, which pops this picker off the back stack.
 * The toolbar title is set on view creation and on resume, and cleared on stop.
 */
package picker

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dependents.DependentAdapter
import app.events.AppAction
import app.ext.applySlideTransitions
import app.ext.clearToolbar
import app.ext.disposeAll
import app.ext.getColorCompat
import app.ext.hide
import app.ext.parentFragmentManagerOrNull
import app.ext.showToolbarWithTitle
import app.settings.FamilyFragment
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.streampicker.presenter.PatientSelectorPresenterImpl
import com.welnevan.androidsdk.widgets.DetailsTextView
import com.welnevan.androidsdk.R.color as ColorIds
import com.welnevan.androidsdk.R.drawable as DrawableIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.id as ViewIds
import fragments.BaseFragment
import io.reactivex.Observable
import com.jakewharton.rxbinding2.view.RxView
import viewbinding.RecyclerBinding
import app.events.ChatState
import com.welnevan.androidsdk.streampicker.data.PatientSelectorDataEvent as PatientSelectorEvent
import selector.PatientSelector
import logging.Logger
import io.reactivex.disposables.Disposable

internal class PatientPickerFragment : BaseFragment(), PatientPickerView {

    /**
     * Set in onCreateView; initViews reads the recycler from it, so inflation must come first.
     */
    private var binding: RecyclerBinding? = null
    private var recyclerView: RecyclerView? = null
    private var headerView: DetailsTextView? = null

    private val session = SdkSession
    /**
     * Created with the fragment, before any view exists, and handed this fragment's lifecycle.
     */
    private val presenter: PatientSelector = PatientSelectorPresenterImpl(this, session, lifecycle)
    /**
     * The adapter holds the list the presenter exposes at construction; later changes reach the
     * screen only through DataChanged events in handleEvent.
     */
    private val adapter = DependentAdapter(presenter.dependents)
    private val subscriptions = arrayListOf<Disposable>()

    /**
     * Each read asks the adapter for its click stream again.
     */
    override val dependents: Observable<Dependent>?
        get() = adapter.getClicks()
    /**
     * Stays null until initViews builds the footer, and stays null if no context was available
     * then.
     */
    override var backEvents: Observable<Any>? = null

    /**
     * Tags both the new fragment and the back stack entry with this class's TAG. The ?. chain
     * turns the whole transaction into a no-op when no parent manager is returned.
     * commitAllowingStateLoss lets it run even after state is saved, but the change is lost if the
     * activity is recreated.
     */
    private fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        fragment.applySlideTransitions()
        parentFragmentManagerOrNull()?.beginTransaction()?.replace(ViewIds.fragment_container, fragment, TAG)?.addToBackStack(TAG)?.commitAllowingStateLoss()
    }

    /**
     * Builds the footer row with icon, tint and title, and hides its detail text; returns null
     * when the fragment has no context.
     */
    private fun createHeaderView(): DetailsTextView? {
        context?.let { ctx ->
            val detailsText = DetailsTextView(ctx).apply {
                image?.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.patient_picker_footer_icon))
                image?.imageTintList = ColorStateList.valueOf(getColorCompat(ColorIds.patient_picker_footer_tint))
                header?.text = ctx.getString(StringIds.patient_picker_footer_title)
                details?.hide()
                layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            }
            return detailsText
        }
        return null
    }

    /**
     * The footer must exist before setFooter so the adapter receives it, and backEvents is wired
     * only when it does.
     */
    private fun initViews() {
        recyclerView = binding?.recyclerView
        headerView = createHeaderView()
        headerView?.let { backEvents = RxView.clicks(it) }
        adapter.setFooter(headerView)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)

    }

    /**
     * Any data change triggers a full rebind, since the event carries no position.
     */
    private fun handleEvent(event: PatientSelectorEvent) = when (event) {
        is PatientSelectorEvent.DataChanged -> {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Disposing first keeps a repeated onStart from stacking duplicate listeners.
     */
    private fun subscribe() {
        subscriptions.disposeAll()
        subscriptions += presenter.events.subscribe(::handleEvent)
        // Only UiEffect actions pass this filter. Dismiss swaps this screen for FamilyFragment;
        // anything else is just logged.
        subscriptions += session.observeActions().ofType(AppAction.UiEffect::class.java).subscribe { event ->
            when (event) {
                is AppAction.UiEffect.Dismiss -> {
                    replaceFragment(FamilyFragment())
                }
                else -> Logger.d("Unhandled Event: $event")
            }
        }
        // A SelectedUser state set while open (skip drops the one the session replays) closes this picker as back does.
        subscriptions += session.getState().skip(1).ofType(ChatState.SelectedUser::class.java).subscribe {
            parentFragmentManagerOrNull()?.popBackStack()
        }
    }

    override fun setLoading(loading: Boolean) {
        // Not used by this view.
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecyclerBinding.inflate(inflater, container, false)
        initViews()
        return binding?.root
    }

    /**
     * Subscriptions outlive onStop and are released only here or by the next subscribe.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscriptions.disposeAll()
    }

    /**
     * The title is set here as well as in onViewCreated because onStop clears it, and returning
     * from stop passes through onResume but not onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        showToolbarWithTitle(StringIds.patient_picker_title)
    }

    override fun onStart() {
        super.onStart()
        subscribe()
    }

    override fun onStop() {
        super.onStop()
        clearToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarWithTitle(StringIds.patient_picker_title)
    }

    companion object {
        private const val TAG = "PatientPickerFragment"
    }
}

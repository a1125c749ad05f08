/*
 * Shows the current user's streams in a list under a navigation header with settings, patient
 * selector and red dot controls. The adapter renders the presenter's items, and presenter events
 * become positional adapter notifications. Session UiEffect actions drive navigation: Close
 * replaces this screen with settings, while Open adds the patient picker on top of it. The patient
 * selector and red dot appear only when the customer's dependent-linking flag is set or the user
 * has dependents. The dependents check is read at construction and again on each setLoading call.
 */
package picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dependents.SelectionAdapter
import app.events.AppAction
import app.ext.applySlideTransitions
import app.ext.disposeAll
import app.ext.hide
import app.ext.show
import app.settings.SettingsFragment
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.streampicker.presenter.StreamPickerPresenterImp
import com.welnevan.androidsdk.widgets.NavigationHeader
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds
import fragments.BaseFragment
import io.reactivex.Observable
import com.jakewharton.rxbinding2.view.RxView
import selector.StreamPicker
import logging.Logger
import io.reactivex.disposables.Disposable
import app.dependents.StreamPickerEvent

internal class StreamPickerFragment(
    private val session: SdkSession = SdkSession,
) : BaseFragment(), StreamPickerView {

    private val presenter: StreamPicker = StreamPickerPresenterImp(this, session, lifecycle)

    /**
     * The getter runs on each read, so referencing adapter, declared below, works.
     */
    override val streamSelections: Observable<String>?
        get() = adapter.getSelections()
    private val adapter = SelectionAdapter(presenter.items)
    private val subscriptions = arrayListOf<Disposable>()

    // Views
    private var settingsIcon: ImageView? = null
    private var patientSelector: ConstraintLayout? = null
    private var patientSelectorIcon: ImageView? = null

    // events
    override var patientSelectorEvents: Observable<Any>? = null
    override var settingsEvents: Observable<Any>? = null

    /**
     * Looked up on every access through requireView, which throws before the view exists or after
     * it is destroyed; showUser and setRedDotVisible need a live view.
     */
    private val navigationHeader: NavigationHeader
        get() = requireView().findViewById(ViewIds.stream_picker_header)
    private val streamList: RecyclerView
        get() = requireView().findViewById(ViewIds.stream_picker_list)
    private val streamListHeader: TextView
        get() = requireView().findViewById(ViewIds.stream_picker_list_header)

    // Figure out if we should show patient picker based on feature flag/dependents
    private var dependentLinkingEnabled = session.customer?.isDependentLinkingEnabled ?: false
    /**
     * Cached at construction and refreshed on each setLoading; hasDependents returns this cached
     * value, not a live session read.
     */
    private var dependentsPresent = session.currentUser?.dependents?.isNotEmpty() ?: false

    /**
     * Tags with the new fragment's class name. Unlike commitAllowingStateLoss, commit throws
     * IllegalStateException once the activity has saved its state.
     */
    private fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        val tag = fragment::class.java.name
        fragment.applySlideTransitions()
        parentFragmentManager.beginTransaction().
                replace(ViewIds.fragment_container, fragment, tag).
                addToBackStack(tag).
                commit()
    }

    /**
     * add keeps this fragment in the container underneath, so popping the entry returns to it.
     */
    private fun addFragment(fragment: androidx.fragment.app.Fragment) {
        val tag = fragment::class.java.name
        fragment.applySlideTransitions()
        parentFragmentManager.beginTransaction().
                add(ViewIds.fragment_container, fragment, tag).
                addToBackStack(tag).
                commit()
    }

    private fun setupList() {
        streamList.layoutManager = LinearLayoutManager(context)
        streamList.adapter = adapter
    }

    fun hasDependents() = dependentsPresent

    /**
     * Example: with no dependents but linking enabled, the icon still shows and clicks are wired.
     * When hidden, patientSelectorEvents keeps its previous value, null on first setup.
     */
    private fun updatePatientSelector() {
        if (hasDependents() || dependentLinkingEnabled) {
            patientSelectorIcon?.show()
            patientSelectorEvents = patientSelector?.let { RxView.clicks(it) }
        } else {
            patientSelectorIcon?.hide()
        }
    }

    /**
     * With settings disabled the icon keeps its layout visibility and settingsEvents is not
     * assigned.
     */
    private fun updateSettingsIcon() {
        if (WelneVan.enableSettings) {
            settingsIcon?.show()
            settingsEvents = settingsIcon?.let { RxView.clicks(it) }
        }
    }

    override fun showUser(user: User, name: String?) {
        navigationHeader.setUser(user)
        // A null name gives the generic header; otherwise the name is formatted in. Without a
        // context the text becomes null.
        streamListHeader.text = if (name != null) { context?.getString(StringIds.stream_picker_list_header_name, name) } else { context?.getString(StringIds.stream_picker_list_header) }
    }

    override fun setLoading(loading: Boolean) {
        // Once loading ends without dependent linking the dot is hidden; the dependents flag is
        // then refreshed for later checks.
        if (!loading && !dependentLinkingEnabled) {
            setRedDotVisible(false)
        }

        dependentsPresent = session.currentUser?.dependents?.isNotEmpty() ?: false
    }

    override fun setRedDotVisible(visible: Boolean) {
        // Visible alone is not enough; dependents or linking must also hold, and showing the dot
        // also makes an accessibility announcement.
        if (visible && (hasDependents() || dependentLinkingEnabled)) {
            navigationHeader.redDot?.show()
            navigationHeader.patientSelector?.announceForAccessibility(getString(StringIds.patient_selector_announcement))
        } else {
            navigationHeader.redDot?.hide()
        }
    }

    /**
     * Typed Any because the branches return Unit; each event's pos goes straight to the adapter,
     * while ListCleared rebinds everything.
     */
    private fun handlePresenterEvent(event: StreamPickerEvent): Any = when (event) {
        is StreamPickerEvent.ListCleared -> adapter.notifyDataSetChanged()
        is StreamPickerEvent.ItemInserted -> adapter.notifyItemInserted(event.pos)
        is StreamPickerEvent.ItemChanged -> adapter.notifyItemChanged(event.pos)
        is StreamPickerEvent.ItemRemoved -> adapter.notifyItemRemoved(event.pos)
    }

    private fun subscribe() {
        // Leaves one set of subscriptions per onStart; they persist through onStop until the next
        // onStart or onDestroy.
        subscriptions.disposeAll()

        subscriptions += presenter.events.subscribe(::handlePresenterEvent)
        subscriptions += session.observeActions().ofType(AppAction.UiEffect::class.java).subscribe { event ->
            when (event) {
                is AppAction.UiEffect.Close -> {
                    replaceFragment(SettingsFragment())
                }
                is AppAction.UiEffect.Open -> {
                    addFragment(PatientPickerFragment())
                }
                else -> Logger.d("Unhandled Event: $event")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_stream_picker, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.disposeAll()
    }

    override fun onStart() {
        super.onStart()
        subscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Header child views are cached before the update calls, which read these fields.
        settingsIcon = navigationHeader.settings
        patientSelector = navigationHeader.patientSelector
        patientSelectorIcon = navigationHeader.patientSelectorIcon

        setupList()

        updatePatientSelector()
        updateSettingsIcon()
    }
}

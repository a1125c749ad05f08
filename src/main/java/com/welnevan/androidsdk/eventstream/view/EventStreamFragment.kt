/*
 * Runs a chat-style event stream screen: a message list, an input bar, a queue status bar, an
 * error container and several overlays and child screens. The presenter is created once in
 * onViewCreated, and it drives the view through ChatEffect values. subscribe() routes each effect
 * to a private show, hide or display helper, and list update results are passed back into
 * onInserted, onRemoved, onMoved and onChanged. User input travels the other way: viewEventSubject
 * and the adapter's events are merged into viewEvents, and the input bar supplies send and typing
 * streams. Toolbar changes go through the shared ToolbarSourceImpl, whose dismissed flag gates
 * titles and menu items. Setup is spread across onAttach, onCreate and onViewCreated, and
 * onDestroy undoes each step.
 */
package com.welnevan.androidsdk.eventstream.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.Doctor
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.QueueStatus
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.eventstream.presenter.EventStreamPresenterImp
import com.welnevan.androidsdk.imagehandling.CameraImageHandler
import com.welnevan.androidsdk.imagehandling.CirrusFileProvider
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import com.welnevan.androidsdk.video.view.VideoSessionActivity
import com.welnevan.androidsdk.widgets.asklocation.AskLocationView
import com.welnevan.androidsdk.widgets.queue.QueueStatusBar
import com.google.android.material.snackbar.Snackbar
import app.assessment2.AssessmentFragment2
import app.chat.ChatEffect
import app.chat.ConversationEvent
import app.chat.FirstItemScrollListener
import app.chat.ToolbarState
import app.events.MessagingEvent
import app.ext.PermissionType
import app.ext.OpentokEventReporter
import app.ext.addIfNotNull
import app.ext.checkPermissionsOrRun
import app.ext.clearToolbar
import app.ext.conceal
import app.ext.disposeAll
import app.ext.getColorCompat
import app.ext.getCirrusActivity
import app.ext.hide
import app.ext.hideKeyboard
import app.ext.requestPermissions
import app.ext.reveal
import app.ext.show
import app.ext.applySlideTransitions
import app.ext.showFragmentDeviceSettingsPermissionAlert
import app.ext.showFragmentPermissionDeniedAlert
import app.ext.shouldShowFragmentRationale
import app.ext.showToolbar
import app.ext.setToolbarTitle as setFragmentToolbarTitle
import app.network2.NetworkStateObserver
import chat.ToolbarSource
import chat.ToolbarSourceImpl
import chat.VideoSessionView
import com.welnevan.androidsdk.R.color as ColorIds
import com.welnevan.androidsdk.R.drawable as DrawableIds
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.menu as MenuIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources
import com.welnevan.androidsdk.R.transition as TransitionIds
import com.welnevan.androidsdk.R.id as ViewIds
import fragments.BaseFragment
import fragments.ProviderBioFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import verification.SubscriberVerificationDialog
import dratenex.DrateNexFragment
import session.Session2
import io.reactivex.subjects.PublishSubject
import logging.Logger
import io.reactivex.disposables.Disposable
import android.transition.Fade
import io.reactivex.Observable
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

@Keep
class EventStreamFragment : BaseFragment(), EncounterView, CoroutineScope {

    companion object {
        /**
         * Request code for the image chooser started in startPicker, and matched again in
         * onActivityResult.
         */
        private const val PICK_IMAGE_REQUEST = 1000

        // Interval between countdowns (ms) for toast timers:
        private const val COUNTDOWN_INTERVAL: Long = 2_050
    }

    /**
     * Assigned only in setUpRecyclerView, so getFirstVisibleItemPosition and isScrolledToBottom
     * throw if they are called before onViewCreated.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Built once per fragment instance and kept when the view is destroyed and recreated. Most
     * uses go through ?. so they do nothing while it is null, but setUpRecyclerView requires it.
     */
    private var eventStreamPresenter: VideoSessionView? = null
    private lateinit var messageList: RecyclerView
    /**
     * Rebuilt on every setUpRecyclerView. viewEvents reads it, so viewEvents is only usable after
     * the view has been set up.
     */
    private lateinit var adapter: MessageAdapter
    /**
     * Built lazily on first use and then reused, with only its title and message replaced.
     */
    private var preEncounterAlert: AlertDialog? = null
    /**
     * Set the first time the pre-encounter alert is shown, so the alert appears at most once per
     * fragment instance.
     */
    private var hasSeenPreEncounterAlert = false

    private val job = Job()
    /**
     * launch blocks in this fragment run on the main thread. Cancelling job in onDestroy stops any
     * that are still pending, including the delayed survey screen.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    /**
     * Shared toolbar state. Its dismissed flag blocks title and bio-button changes until
     * resetToolbar clears it.
     */
    private var toolbarPresenter: ToolbarSource = ToolbarSourceImpl
    private val session: Session2 = SdkSession

    /**
     * Registered in onAttach and unregistered in onDestroy, so it only receives network changes
     * while the fragment exists.
     */
    private val networkObserver = NetworkStateObserver(session)

    /**
     * Read by onCreateOptionsMenu to pick the menu resource. Change it only through
     * updateToolbarMenuItem, which also invalidates the menu.
     */
    private var toolbarMenuItem = ToolbarMenuItem.NONE

    /**
     * Holds every subscription made in subscribe(). The list is emptied before resubscribing and
     * again in onDestroy.
     */
    private val disposables = ArrayList<Disposable>()
    /**
     * Created on the first offline effect and then shown again for later ones, so only one
     * connectivity snackbar exists at a time.
     */
    private var connectionSnackbar: Snackbar? = null
    private var openTokDisabledAlertDialog: AlertDialog? = null

    /**
     * Carries view-side events: the bio menu button, the queue status bar and the ask-location
     * view all push into it. Being a PublishSubject, it delivers only events emitted after a
     * subscriber attaches.
     */
    private val viewEventSubject: PublishSubject<ConversationEvent> = PublishSubject.create()

    /**
     * Launchers must be registered while the fragment is being constructed, which is why this is a
     * field initializer. Video starts only if every requested permission came back true; any false
     * value reports the denial and runs the denied flow. An empty result map also counts as
     * granted, because all() is true when there are no elements.
     */
    private val videoPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        when {
            permissions.values.all { it } -> {
                Logger.log("All permissions granted: $permissions")
                startVideoSessionActivity()
            }
            else -> {
                Logger.log("Video Permissions Denied $permissions")
                sendDevicePermissionsDeniedEvent()
                handlePermissionsDenied(PermissionType.VIDEO)
            }
        }
    }

    /**
     * When every image permission is granted, the list only scrolls to the bottom through the
     * presenter. Any denial goes to the shared denied flow with the IMAGE type.
     */
    private val imagePermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        when {
            permissions.values.all { it } -> {
                Logger.log("All permissions granted: $permissions")
                eventStreamPresenter?.scrollToBottom()
            }
            else -> {
                Logger.log("Image Permissions Denied $permissions")
                handlePermissionsDenied(PermissionType.IMAGE)
            }
        }
    }

    override fun getFirstVisibleItemPosition(): Int =
        layoutManager.findFirstVisibleItemPosition()

    /**
     * Formats the resource with a single argument. Returns an empty string when the fragment has
     * no context.
     */
    override fun getStringResource(resource: Int, variable: String?): String =
        context?.getString(resource, variable).orEmpty()

    /**
     * Each read builds a new merged stream of this fragment's own events and the adapter's item
     * events.
     */
    override val viewEvents: Observable<ConversationEvent>
        get() = viewEventSubject.mergeWith(adapter.events)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the image chooser is handled. A cancelled picker or
        // another request code leaves the screen unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The loading bar is shown, and sending disabled, before the returned intent is handed
            // to the presenter.
            setImageLoading(true)
            eventStreamPresenter?.startActivity(data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Matches any network that reports internet capability. The callback on networkObserver
        // then fires as such networks appear and disappear.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        cm.registerNetworkCallback(networkRequest, networkObserver)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        // The payload is passed through so the adapter can rebind part of an item instead of the
        // whole row.
        adapter.notifyItemRangeChanged(position, count, payload)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        // Marks the session online for the fragment's lifetime. onDestroy sets it back to offline.
        session.setOnline(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first means each invalidation starts from an empty menu, so items never pile
        // up. NONE leaves the menu empty.
        menu.clear()

        when (toolbarMenuItem) {
            ToolbarMenuItem.PROVIDER_BIO -> inflater.inflate(MenuIds.menu_provider_bio, menu)
            ToolbarMenuItem.PATIENT_SURVEY_SKIP -> inflater.inflate(MenuIds.menu_patient_survey, menu)
            else -> {}
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(LayoutIds.fragment_event_stream, container, false)

    override fun onDestroy() {
        super.onDestroy()

        // Releases the callback registered in onAttach.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.unregisterNetworkCallback(networkObserver)

        connectionSnackbar?.dismiss()

        // Ends every effect and toolbar subscription so none can reach the fragment after it is
        // destroyed.
        disposables.disposeAll()

        // Cancels pending coroutines, such as a survey screen still inside its one-second delay.
        job.cancel()

        resetViewState()

        clearToolbar()

        session.setOnline(false)

        // Clear glide image cache
        context?.let {
            // Glide requires clearDiskCache to run off the main thread and clearMemory to run on
            // it, which is why only the disk clear is moved to a new thread.
            Thread {
                Glide.get(it).clearDiskCache()
            }.start()
            Glide.get(it).clearMemory()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the session that no stream is being viewed once this view is gone.
        SdkSession.dispatchStreamEvent(MessagingEvent.StreamChanged(null))
    }

    override fun onInserted(position: Int, count: Int) {
        // The bottom check is made before the adapter is told about the insertion. A user who has
        // scrolled up to read older messages is left where they are.
        if (isScrolledToBottom()) {
            scrollToBottom()
        }
        adapter.notifyItemRangeInserted(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the provider bio item sends an event (the survey's skip item is the survey's own).
        // All items still fall through to the default handling.
        if (item.itemId == ViewIds.menu_provider_bio_button) {
            viewEventSubject.onNext(ConversationEvent.DismissEvent)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRemoved(position: Int, count: Int) {
        adapter.notifyItemRangeRemoved(position, count)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is shown again on every resume, not only when the view is first created.
        showToolbar()
    }

    override fun onShowError(title: String?, message: String?) {
        // requireContext throws if the fragment is not attached when the presenter reports an
        // error.
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringIds.error_alert_ok) { di, _ -> di.dismiss() }
            .show()
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the screen stops being visible, for example when another
        // activity opens over it.
        hideKeyboard()
    }

    override fun onVideoSessionReady() {
        // If video permissions are already granted this starts the call at once. Otherwise it goes
        // through the notice and the system request.
        checkAndRequestPermissions(PermissionType.VIDEO)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created only on the first view. When the view is recreated, for example
        // after returning from the back stack, the existing presenter is kept and only the views
        // are set up again.
        if (eventStreamPresenter == null) {
            // The presenter receives the fragment's lifecycle, not the view lifecycle.
            val prefs = SdkCertSharedPrefs(requireContext())
            val cameraImageHandler = CameraImageHandler(view.context)
            eventStreamPresenter = EventStreamPresenterImp(
                mvpView = this,
                imageHandler = cameraImageHandler,
                lifecycle = lifecycle,
                certificateStore = prefs
            )
        }
        // Views are set up after the presenter exists, because setUpRecyclerView reads the
        // presenter's message list.
        setUpViews()
        showToolbar()
    }

    override fun sendEvents(): Observable<String> =
        requireView().findViewById<MessageInputBar>(ViewIds.message_input_bar).sendEvents

    override fun showExitEncounterQueueAlert(encounterId: String) {
        // Back and outside taps cannot close this dialog; only its two buttons can.
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(requireContext(), StyleResources.AlertDialogStyle)
        alertDialog.setTitle(getString(StringIds.exit_encounter_queue_alert_title))
        alertDialog.setMessage(getString(StringIds.exit_encounter_queue_alert_message))
            .setCancelable(false)
            .setPositiveButton(
                getString(StringIds.exit_encounter_queue_alert_title_yes)
            )
            { _, _ ->
                hideKeyboard()
                // Confirming hides the keyboard and passes the encounter id to the presenter's
                // showTitle. Declining only cancels the dialog.
                eventStreamPresenter?.showTitle(encounterId)
            }
            .setNegativeButton(getString(StringIds.exit_encounter_queue_alert_title_no))
            { dialog, _ -> dialog.cancel() }

        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    override fun showSubscriberVerificationDialog() {
        hideKeyboard()
        SubscriberVerificationDialog.show(parentFragmentManager)
    }

    override fun typingEvents(): Observable<TextViewTextChangeEvent> {
        val view = requireView()
        // Only non-empty text counts, so clearing the field never signals typing. debounce waits
        // for a 200 ms pause, and throttleFirst then lets through at most one signal per 3 s. For
        // example, a user who pauses at 0.2 s and again at 1.5 s sends one typing event, and the
        // second pause is dropped.
        return view.findViewById<MessageInputBar>(ViewIds.message_input_bar).textChangeEvents
            .filter { it.text().isNotEmpty() }
            .debounce(200, TimeUnit.MILLISECONDS)
            .throttleFirst(3, TimeUnit.SECONDS)
    }

    override fun updateBackButton(showBack: Boolean) {
        // Does nothing when the host activity or its toolbar is unavailable.
        getCirrusActivity()?.getToolbar()?.apply {
            if (showBack) {
                setNavigationIcon(DrawableIds.ic_navigation_back)
            } else {
                setNavigationIcon(DrawableIds.ic_navigation_default)
            }
        }
    }

    private fun announceForAccessibility(announcement: String) {
        // Has no effect while the fragment has no view.
        view?.announceForAccessibility(announcement)
    }

    private fun clearMessageTextField() {
        // Returns quietly if the view or input bar is missing.
        val messageInputBar = view?.findViewById<MessageInputBar>(ViewIds.message_input_bar) ?: return

        messageInputBar.clearText()
    }

    private fun connectionString(counter: Long): CharSequence {
        // Counters from 0 to 5 show the plain reconnecting text. Larger values show the remaining
        // time as counter minus 5, so a counter of 12 shows 7.
        val string = if (counter in 0..5) {
            getString(StringIds.reconnecting)
        } else {
            String.format(Locale.getDefault(), getString(StringIds.reconnecting_time), counter - 5)
        }
        return SpannableStringBuilder().apply {
            append(string)
            // Colours the whole text black, from index 0 to its full length.
            setSpan(ForegroundColorSpan(Color.BLACK), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun dismissError() {
        view?.findViewById<FrameLayout>(ViewIds.messages_error_container)?.visibility = View.GONE
    }

    private fun displayCustomLengthToast(title: String, ms: Long) {
        // Holding the toast in an object lets both timer callbacks share it, and lets onFinish
        // clear the reference.
        val toastRef = object {
            var toast: Toast? = Toast.makeText(context, title, Toast.LENGTH_SHORT)
        }

        // The timer runs for ms milliseconds. On each tick, about every 2050 ms, it shows the same
        // short toast again, and on finish it cancels the toast. The interval is just longer than
        // a short toast's display time, so the message stays on screen for roughly the requested
        // length.
        object : CountDownTimer(ms, COUNTDOWN_INTERVAL) {
            override fun onFinish() {
                toastRef.toast?.cancel()
                toastRef.toast = null
            }

            override fun onTick(millisUntilFinished: Long) {
                toastRef.toast?.show()
            }
        }.start()
    }

    private fun displayError(view: View?, event: CirrusEvents) {
        val errorContainer = this.view?.findViewById<FrameLayout>(ViewIds.messages_error_container)
        // The container is emptied, made visible and raised above the list before any new content
        // goes in.
        errorContainer?.removeAllViews()
        errorContainer?.show()
        errorContainer?.bringToFront()
        if (view != null) {
            // A view can have only one parent, so a supplied view is detached from its old parent
            // first. Otherwise addView would throw.
            if(view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            errorContainer?.addView(view)
        } else {
            errorContainer?.removeAllViews()
            // With no view supplied, a default ErrorView is built from the event.
            errorContainer?.addView(ErrorView(requireContext(), event))
        }
    }

    private fun displayImageDetails(event: ConversationEvent.ImageEvent) {
        Logger.log("Preview Image %s", event.imageUrl)
        // The tapped image's transition name is passed on, so the zoom screen can use the same
        // name for its target view.
        val transitionName = event.view.transitionName

        val frag: Fragment = ZoomImageFragment.newInstance(event.imageUrl, transitionName)

        val transition = TransitionInflater.from(context)
            .inflateTransition(TransitionIds.image_shared_element_transition)
        frag.sharedElementEnterTransition = transition
        frag.sharedElementReturnTransition = transition
        // This screen fades out as it exits. Its enter transition is postponed until
        // startPostponedEnterTransition runs in setUpViews, when the view is set up again on the
        // way back.
        exitTransition = Fade()
        postponeEnterTransition()

        parentFragmentManager.beginTransaction().apply {
            // The zoom screen is added on top of this fragment rather than replacing it. Back then
            // returns here.
            add(ViewIds.app_screen_fragment_container, frag, "Image details")
            // Maps the tapped view to the event id as its shared-element name in the zoom screen's
            // transition.
            addSharedElement(event.view, event.eventId)
            addToBackStack(null)
            commit()
        }
    }

    private fun displayInactiveStreamMessage(message: String?) {
        val layout = requireView().findViewById<ConstraintLayout>(ViewIds.messages_layout)
        ConstraintSet().apply {
            clone(layout)
            // Ties the bottom of the list to the top of the inactive-stream banner, so the last
            // messages sit above the banner instead of behind it.
            connect(ViewIds.messages_list, ConstraintSet.BOTTOM, ViewIds.inactive_stream_message, ConstraintSet.TOP, 0)
            applyTo(layout)
        }

        view?.findViewById<InactiveStreamMessage>(ViewIds.inactive_stream_message)
            ?.setTitle(message ?: getString(StringIds.inactive_stream_default_message))
    }

    private fun displayMessageFailedAlert() {
        displayToast(StringIds.edit_message_failed)
    }

    private fun displayMessageRetryAlert(message: Message) {
        // The negative button, labelled with the confirm text, passes the message to addMessage.
        // The positive button, labelled with the decline text, passes it to sendMessage.
        AlertDialog.Builder(requireContext(), StyleResources.AlertDialogStyle)
            .setMessage(getString(StringIds.message_retry_alert))
            .setNegativeButton(context?.getString(StringIds.message_retry_alert_confirm)) { dialog, _ ->
                eventStreamPresenter?.addMessage(message)
                dialog.dismiss()
            }
            .setPositiveButton(context?.getString(StringIds.message_retry_alert_decline)) { _, _ ->
                eventStreamPresenter?.sendMessage(message)
            }
            .show()
    }

    private fun displayProgressNote(message: Message, headerText: String) {
        // Hides the keyboard and slides the note screen in over this one, with a back stack entry
        // so back returns here.
        val frag: Fragment = ProgressNoteFragment.newInstance(message, headerText)
        hideKeyboard()
        frag.applySlideTransitions()

        parentFragmentManager.beginTransaction().apply {
            add(ViewIds.app_screen_fragment_container, frag, "progress_note_fragment")
            addToBackStack(null)
            commit()
        }
    }

    private fun displayQueueStatus(
        statusColor: Int,
        header: String,
        message: String,
        queueStatusType: QueueStatus?
    ) {
        // The subject is handed to the bar so its controls can send events back into viewEvents.
        view?.findViewById<QueueStatusBar>(ViewIds.queue_status_bar)?.updateStatus(
                header,
                message,
                statusColor,
                queueStatusType,
                viewEventSubject
            )
    }

    private fun displaySnackbar(res: Int) {
        // The snackbar is anchored to the focused view, so nothing appears when no view has focus.
        // It stays up until OK is tapped.
        activity?.currentFocus?.let {
            Snackbar.make(it, getString(res), Snackbar.LENGTH_INDEFINITE).apply {
                setAction(StringIds.alert_ok) { dismiss() }
                show()
            }
        }
    }

    private fun displayToast(title: String, duration: Long? = null) {
        // A null duration gives a standard short toast. Any other value goes to the timer-driven
        // toast.
        if (null != duration) {
            displayCustomLengthToast(title, duration)
        } else {
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show()
        }
    }

    private fun displayToast(@StringRes stringId: Int, arg: String? = null, duration: Long? = null) {
        // A non-null arg fills the string's format placeholder. A null arg leaves the string
        // unformatted.
        val string = if (null != arg) getString(stringId, arg) else getString(stringId)

        if (null != duration) {
            displayCustomLengthToast(string, duration)
        } else {
            // duration is null on this branch, so this always shows a plain short toast.
            displayToast(string, duration)
        }
    }

    private fun checkAndRequestPermissions(permissionType: PermissionType) {
        // Both actions are assigned inside the when below. Every PermissionType case must be
        // covered for Kotlin to treat them as definitely assigned.
        val onAction: () -> Unit
        val onNoticeAction: () -> Unit

        when (permissionType) {
            PermissionType.VIDEO -> {
                onAction = { startVideoSessionActivity() }
                onNoticeAction = { videoPermissionsLauncher.requestPermissions(permissionType) }
            }
            PermissionType.IMAGE -> {
                onAction = { eventStreamPresenter?.scrollToBottom() }
                onNoticeAction = { imagePermissionsLauncher.requestPermissions(permissionType) }
            }
        }
        // onAction runs when permissions are already held. onNoticeAction launches the system
        // request through the matching launcher.
        requireContext().checkPermissionsOrRun(permissionType, onAction, onNoticeAction)
    }

    private fun handlePermissionsDenied(permissionType: PermissionType) {
        // When a rationale should be shown, the alert's action restarts the whole check. Otherwise
        // the user is sent toward the device settings alert.
        if (shouldShowFragmentRationale(permissionType)) {
            showFragmentPermissionDeniedAlert(permissionType) {
                checkAndRequestPermissions(permissionType)
            }
        } else {
            showFragmentDeviceSettingsPermissionAlert(permissionType)
        }
    }

    private fun hideInactiveStreamMessage() {
        view?.findViewById<InactiveStreamMessage>(ViewIds.inactive_stream_message)?.hide()
    }

    private fun hideQueueStatus() {
        val group = view?.findViewById<QueueStatusBar>(ViewIds.queue_status_bar)
        // The announcement is made only if the bar was visible, so repeated hides stay silent.
        if (group?.visibility == View.VISIBLE) {
            announceForAccessibility(getString(StringIds.no_longer_in_queue))
        }
        view?.findViewById<QueueStatusBar>(ViewIds.queue_status_bar)?.hide()
    }

    private fun isScrolledToBottom(): Boolean {
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // Any position within the last two items counts as the bottom. With 20 items, a last
        // visible position of 18 is true and 17 is false. With no items the limit is -2, so a last
        // visible position of -1 also counts as the bottom.
        return lastVisibleItem >= adapter.itemCount - 2
    }

    private fun loading(isLoading: Boolean) {
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.messages_progress_bar)
        if (isLoading) {
            progressBar?.show()
            progressBar?.bringToFront()
        } else {
            progressBar?.hide()
        }
    }

    private fun onSendImagePressed() {
        checkAndRequestPermissions(PermissionType.IMAGE)
    }

    private fun resetToolbar() {
        // The dismissed flag is cleared first. The toggle and title calls below are ignored while
        // it is set.
        toolbarPresenter.setDismissed(false)

        // The active doctor's name is preferred, then the plan name, then an empty string. For
        // example, with no doctor name and a plan named "Basic", the title becomes "Basic".
        val title: String = if (null != session.stream?.activeEncounter?.doctor?.name)
            session.stream?.activeEncounter?.doctor?.name ?: ""
        else
            session.stream?.plan?.name ?: ""
        val bio = session.stream?.activeEncounter?.doctor?.bio
        // The bio menu button is shown only when the doctor has a non-blank bio.
        toggleProviderBioButton(!bio.isNullOrBlank())
        setToolbarTitle(title)
    }

    private fun scrollToBottom() {
        messageList.scrollToPosition(adapter.itemCount - 1)
    }

    private fun sendDevicePermissionsDeniedEvent() {
        // Any of these ids may be null; they are passed to the reporter as they are.
        val sessionId = eventStreamPresenter?.videoSession?.sessionId
        val api = session.baseUrl
        val encounterId = session.stream?.activeEncounter?.id

        OpentokEventReporter.reportConnectionEvent("Audio and Video permissions denied", sessionId, api, encounterId)
    }

    private fun setAskLocationVisibility(visibility: Boolean, dependentPatient: Boolean) {
        val askLocationView = view?.findViewById<AskLocationView>(ViewIds.ask_location_view)

        if (visibility) {
            hideKeyboard()
            // Before revealing the view, the button progress is reset, the texts are set for self
            // or dependent, the last saved location is restored, and clicks are sent to
            // viewEventSubject.
            askLocationView?.apply {
                setButtonProgress(false)
                setNameText(dependentPatient, session.clientId)
                setSubtitle(dependentPatient)
                persistedLocationSelection = session.currentUser?.currentLocation
                setClickListener(viewEventSubject)
            }?.reveal()
        } else {
            askLocationView?.conceal()
        }
    }

    private fun setEditMessageVisibility(visibility: Boolean) {
        val messageInputBar = view?.findViewById<MessageInputBar>(ViewIds.message_input_bar)
        if (visibility) {
            messageInputBar?.show()
        } else {
            messageInputBar?.hide()
        }
    }

    private fun setImageLoading(isLoading: Boolean) {
        // Sending is disabled for as long as the loading bar is shown.
        view?.findViewById<MessageInputBar>(ViewIds.message_input_bar)?.setSendEnabled(!isLoading)

        val messageLoadingBar = view?.findViewById<MessageLoadingBar>(ViewIds.message_loading_bar)
        if (isLoading) {
            messageLoadingBar?.show()
        } else {
            messageLoadingBar?.hide()
        }
    }

    private fun setStream(stream: Stream) {
        adapter.setStream(stream)
        // A null or blank plan name leaves the current title unchanged.
        stream.plan?.name?.let { name ->
            if (!name.isBlank()) {
                setToolbarTitle(name)
            }
        }
        // Redraws every row, because the stream can affect how all messages are shown.
        adapter.notifyDataSetChanged()
    }

    private fun setToolbarTitle(title: String) {
        // Titles are only applied while no child screen has dismissed the toolbar. Otherwise the
        // title stays as it is.
        if (!toolbarPresenter.isDismissed()) {
            setFragmentToolbarTitle(title)
        }
    }

    private fun setUpRecyclerView() {
        // onViewCreated creates the presenter before this runs, so the exception only fires if
        // that order changes.
        val presenter = eventStreamPresenter
            ?: throw IllegalStateException("Cannot set up the event stream RecyclerView with a null presenter")

        val inflater = layoutInflater
        val messages = presenter.messages
        // Falls back to "en" when the user or their preferred language is unknown.
        val locale = session.currentUser?.preferences?.preferredLanguage?.code ?: "en"

        // The adapter is given the presenter's message list. The presenter owns the data, and this
        // fragment only forwards change notifications.
        adapter = MessageAdapter(inflater, messages, locale)

        messageList = requireView().findViewById(ViewIds.messages_list)
        messageList.adapter = adapter
        // The scroll listener is given both this view and the presenter.
        messageList.addOnScrollListener(FirstItemScrollListener(this, presenter))

        layoutManager = LinearLayoutManagerWrapper(requireContext())
        // Fills the list from the bottom up, so a short conversation sits next to the input bar.
        layoutManager.stackFromEnd = true
        messageList.layoutManager = layoutManager
    }

    private fun setUpViews() {
        // Resumes an enter transition postponed in displayImageDetails when returning from the
        // zoomed image.
        startPostponedEnterTransition()

        // The list must exist before subscribe(), because effects can arrive at once and they
        // touch the adapter and the layout manager.
        setUpRecyclerView()
        subscribe()

        view?.findViewById<MessageLoadingBar>(ViewIds.message_loading_bar)?.hide()
        view?.findViewById<QueueStatusBar>(ViewIds.queue_status_bar)?.hide()

        view?.findViewById<MessageInputBar>(ViewIds.message_input_bar)
            ?.setAttachmentButtonListener { onSendImagePressed() }
        requireView().findViewById<MessageInputBar>(ViewIds.message_input_bar)
            .setEditTextTouchListener { view, motionEvent ->
                if (MotionEvent.ACTION_UP == motionEvent.action) {
                    // When a touch on the text field ends, the list scrolls to the bottom after a
                    // 700 ms delay, not at once.
                    Handler(Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 700)
                }
                // Returns the result of performClick, or false when there is no view.
                view?.performClick() ?: false
            }

        setImageLoading(false)
    }

    private fun setWelcomeMessage(name: String?, message: String?) {
        val view = this.view?.findViewById<EmptyStreamView>(ViewIds.empty_stream_view)
        // A null name keeps the existing header. A null message clears the body to empty text.
        name?.let {
            view?.setHeader(it)
        }
        view?.setBody(message.orEmpty())
    }

    private fun showAssessment(assessment: Assessment) {
        // Runs on the main dispatcher and is cancelled together with job in onDestroy.
        launch {
            val frag = AssessmentFragment2.newInstance(assessment)
            hideKeyboard()
            frag.applySlideTransitions()

            parentFragmentManager.beginTransaction().apply {
                add(ViewIds.app_screen_fragment_container, frag, "Assessment")
                addToBackStack(null)
                commit()
            }
        }
    }

    private fun showConnectionSnackbar() {
        // The snackbar is anchored to the message list, so nothing is built while there is no
        // view.
        val view = this.view?.findViewById<RecyclerView>(ViewIds.messages_list)

        view?.let {
            val title = getString(StringIds.network_offline)
            val snackbarTitle = SpannableStringBuilder().apply {
                append(title)
                setSpan(ForegroundColorSpan(Color.BLACK), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            connectionSnackbar = Snackbar.make(view, snackbarTitle, Snackbar.LENGTH_INDEFINITE).apply {
                // The OK action dismisses the snackbar but keeps the object, so
                // showConnectivitySnackbar can show it again later.
                setAction(StringIds.alert_ok) { connectionSnackbar?.dismiss() }
            }

            connectionSnackbar?.view?.setBackgroundColor(getColorCompat(ColorIds.snackbar_background))
            connectionSnackbar?.setActionTextColor(getColorCompat(ColorIds.snackbar_accent))
            connectionSnackbar?.show()
            announceForAccessibility(getString(StringIds.network_offline_accessibility))
        }
    }

    private fun showConnectivitySnackbar(show: Boolean, reconnectingIn: Long) {
        if (show) {
            Logger.withTag("EventStreamFragment").log("showConnectivitySnackbar() -> show")
            if (connectionSnackbar == null) {
                showConnectionSnackbar()
            } else {
                connectionSnackbar?.show()
            }
            // The text is refreshed on every offline effect, so the reconnect countdown updates
            // while the snackbar stays up.
            connectionSnackbar?.setText(connectionString(reconnectingIn))
        } else {
            Logger.withTag("EventStreamFragment").log("showConnectivitySnackbar() -> dismiss")
            // The online announcement is made even if no snackbar had been shown.
            connectionSnackbar?.dismiss()
            announceForAccessibility(getString(StringIds.network_online_accessibility))
        }
    }

    private fun showErrorAlert(message: String?) {
        val msg = message ?: getString(StringIds.fallback_error_message)
        // Shown only while the fragment is attached. A null message falls back to a generic error
        // text, and the dialog can only be closed with its button.
        context?.let {
            AlertDialog.Builder(requireContext(), StyleResources.AlertDialogStyle)
                .setTitle(StringIds.error_title)
                .setMessage(msg)
                .setPositiveButton(StringIds.error_alert_ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create().show()
        }
    }

    private fun showOpenTokDisabledAlert() {
        Logger.warn("OpenTok is disabled! Please include OpenTok as a dependency in order to " +
            "receive a video session")

        // Built once and then reused. The check below stops repeated video failures from showing
        // the same dialog twice.
        if (null == openTokDisabledAlertDialog) {
            openTokDisabledAlertDialog = AlertDialog.Builder(requireContext(), StyleResources.AlertDialogStyle)
                .setTitle(getString(StringIds.error_title))
                .setCancelable(true)
                .setPositiveButton(StringIds.opentok_disabled_ok) { dialog, _ ->
                    dialog.dismiss()
                }.create()
        }

        if (null != openTokDisabledAlertDialog && openTokDisabledAlertDialog?.isShowing == false) {
            openTokDisabledAlertDialog?.show()
        }
    }

    private fun showDrateNex() {
        launch {
            // Waits one second before adding the survey screen. If the fragment is destroyed in
            // that time, cancelling job stops it.
            delay(1000)
            val frag = DrateNexFragment.create()
            hideKeyboard()
            frag.applySlideTransitions()

            parentFragmentManager.beginTransaction().apply {
                add(ViewIds.app_screen_fragment_container, frag, "Patient_Survey")
                addToBackStack(null)
                commit()
            }
        }
    }

    private fun showPreEncounterAlert(msg: String?, title: String?) {
        val activity = this.activity
        // Nothing is shown while the activity is missing or finishing.
        if (activity != null && !activity.isFinishing) {
            if (preEncounterAlert == null) {
                preEncounterAlert = AlertDialog.Builder(
                    activity,
                    StyleResources.AlertDialogStyle
                )
                    .setPositiveButton(StringIds.pre_encounter_alert_button_title) { dialog, _ ->
                        dialog.dismiss()
                    }.create()
            }

            val alert = preEncounterAlert

            alert?.setMessage(msg)
            alert?.setTitle(title)

            // Title and message are refreshed on every call. The dialog itself is shown only on
            // the first call that finds it hidden.
            if (alert?.isShowing == false && !hasSeenPreEncounterAlert) {
                hasSeenPreEncounterAlert = true
                alert.show()
            }
        }
    }

    private fun showProviderBioFragment(provider: Doctor) {
        val frag = ProviderBioFragment.newInstance(provider)
        hideKeyboard()
        frag.applySlideTransitions()
        // Added on top of this fragment with a back stack entry, so back returns to the stream.
        parentFragmentManager
            .beginTransaction()
            .add(ViewIds.app_screen_fragment_container, frag, "Bio")
            .addToBackStack(null)
            .commit()
    }

    private fun startPicker(imagePath: String) {
        try {
            // The chooser opens the gallery picker, with camera capture offered as an extra
            // option.
            val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

            val captureImage = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // From Android N on, the camera gets a content URI from the FileProvider authority.
            // Older versions get a plain file URI.
            val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The content URI lets the camera app write to imagePath through this app's
                // FileProvider authority.
                FileProvider.getUriForFile(
                    requireContext(),
                    CirrusFileProvider.getAuthority(context),
                    File(imagePath)
                )
            } else {
                Uri.fromFile(File(imagePath))
            }

            // The camera saves its photo to imagePath instead of returning a thumbnail.
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

            val chooseImage = Intent.createChooser(pickPhoto, getString(StringIds.image_chooser_title))
            chooseImage.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(captureImage))
            startActivityForResult(chooseImage, PICK_IMAGE_REQUEST)
        } catch (e: Exception) {
            // Any failure to build or launch the chooser is shown as a generic toast.
            displayToast(getString(StringIds.image_chooser_generic_error))
        }
    }

    private fun startVideoSessionActivity() {
        try {
            // Missing session values are passed on as empty strings.
            val sessionId = eventStreamPresenter?.videoSession?.sessionId ?: ""
            val token = eventStreamPresenter?.videoSession?.token ?: ""
            val apiKey = eventStreamPresenter?.videoSession?.apiKey ?: ""

            VideoSessionActivity.start(requireContext(), sessionId, token, apiKey)
        } catch (cause1: ClassNotFoundException) {
            showOpenTokDisabledAlert()
        } catch (cause2: NoClassDefFoundError) {
            showOpenTokDisabledAlert()
        }
    }

    private fun subscribe() {
        // Drops any earlier subscriptions first, so setting up a recreated view does not double
        // every handler.
        disposables.disposeAll()

        disposables.add(
            toolbarPresenter.observe()
                .subscribe { state ->
                    when (state) {
                        is ToolbarState.ShowBioMenuButton -> {
                            toggleProviderBioButton(state.show)
                        }

                        is ToolbarState.ToolbarTitleState -> setToolbarTitle(state.title)

                        // A hidden toolbar is restored through resetToolbar, which also clears the
                        // dismissed flag. A cleared toolbar gets the survey skip item, and the
                        // default state removes all items.
                        ToolbarState.ToolbarHidden -> resetToolbar()

                        ToolbarState.ToolbarCleared -> updateToolbarMenuItem(ToolbarMenuItem.PATIENT_SURVEY_SKIP)

                        ToolbarState.ToolbarDefault -> updateToolbarMenuItem(ToolbarMenuItem.NONE)
                    }
                }
        )

        disposables.addIfNotNull(
            eventStreamPresenter?.scrollEvents()?.subscribe { it.dispatchUpdatesTo(this) }
        )

        disposables.addIfNotNull(
            eventStreamPresenter?.observeEvents()?.subscribe { event ->
                when (event) {
                    is ChatEffect.AllowAttachment -> {
                        requireView().findViewById<MessageInputBar>(ViewIds.message_input_bar)
                            .showAttachmentButton = event.allow
                    }
                    is ChatEffect.Accessibility -> announceForAccessibility(event.announcement)
                    is ChatEffect.Connectivity -> showConnectivitySnackbar(event.show, event.reconnectingIn)
                    is ChatEffect.EditMessage -> setEditMessageVisibility(event.show)
                    is ChatEffect.EmptyMessage -> toggleEmptyMessageState(event.show)
                    is ChatEffect.ImageDetails -> displayImageDetails(event.previewImage)
                    is ChatEffect.LoadingMessages -> setImageLoading(event.loading)
                    is ChatEffect.Loading -> loading(isLoading = event.isLoading)
                    is ChatEffect.ShowPreEncounterAlert -> showPreEncounterAlert(event.body, event.header)
                    is ChatEffect.RetryMessage -> displayMessageRetryAlert(event.message)
                    is ChatEffect.ShowError -> displayError(event.view, event.event)
                    is ChatEffect.ShowProgressNote -> displayProgressNote(event.progressNote, event.planName)
                    is ChatEffect.ShowProviderBio -> showProviderBioFragment(event.provider)
                    is ChatEffect.ShowQueueStatus -> displayQueueStatus(event.color, event.title, event.subtitle, event.queueStatusType)
                    is ChatEffect.Snackbar -> displaySnackbar(event.res)
                    is ChatEffect.SetStream -> setStream(event.stream)
                    is ChatEffect.StartPicker -> startPicker(event.path)
                    is ChatEffect.ShowToast -> displayToast(event.res, event.variable, event.duration)
                    is ChatEffect.Typing -> userIsTyping(event.user)
                    is ChatEffect.Welcome -> setWelcomeMessage(event.name, event.message)
                    is ChatEffect.ShowInactiveStreamMessage -> displayInactiveStreamMessage(event.message)
                    is ChatEffect.ShowAssessment -> showAssessment(event.assessment)
                    is ChatEffect.ShowDrateNex -> showDrateNex()
                    is ChatEffect.AskLocation -> setAskLocationVisibility(event.show, event.isDependent)
                    is ChatEffect.ShowErrorAlert -> showErrorAlert(event.message)
                    ChatEffect.ClearInput -> clearMessageTextField()
                    ChatEffect.DismissError -> dismissError()
                    ChatEffect.HideQueueStatus -> hideQueueStatus()
                    // The Finish effect shows the failed-edit toast.
                    ChatEffect.Finish -> displayMessageFailedAlert()
                    ChatEffect.Reset -> scrollToBottom()
                    ChatEffect.HideInactiveStreamMessage -> hideInactiveStreamMessage()
                    // Close hides the inactive-stream banner, just as HideInactiveStreamMessage
                    // does.
                    ChatEffect.Close -> hideInactiveStreamMessage()
                    else -> Logger.log("Could NOT handle event: $event")
                }
            }
        )
    }

    private fun toggleEmptyMessageState(show: Boolean) {
        if (!show) {
            view?.findViewById<EmptyStreamView>(ViewIds.empty_stream_view)?.hide()
        } else {
            val maybeErrorContainer = view?.findViewById<FrameLayout>(ViewIds.messages_error_container)
            // The empty-stream view appears only while the error container is gone, so an error
            // always takes priority over it.
            if (maybeErrorContainer?.visibility == View.GONE) {
                view?.findViewById<EmptyStreamView>(ViewIds.empty_stream_view)?.show()
                view?.findViewById<EmptyStreamView>(ViewIds.empty_stream_view)?.bringToFront()
            }
        }
    }

    private fun toggleProviderBioButton(show: Boolean) {
        // The bio button and provider-name title only change while no child screen has dismissed
        // the toolbar.
        if (!toolbarPresenter.isDismissed()) {
            if (show) {
                updateToolbarMenuItem(ToolbarMenuItem.PROVIDER_BIO)
            } else {
                updateToolbarMenuItem(ToolbarMenuItem.NONE)
            }

            // The title switches to the provider's name only when that name is non-blank.
            // Otherwise it stays as it is.
            val providerName = session.stream?.activeEncounter?.doctor?.name
            if (!providerName.isNullOrBlank()) {
                setToolbarTitle(providerName)
            }
        }
    }

    private fun updateToolbarMenuItem(item: ToolbarMenuItem) {
        toolbarMenuItem = item
        // Invalidating the menu makes onCreateOptionsMenu run again, which reads the new value.
        activity?.invalidateOptionsMenu()
    }

    private fun userIsTyping(name: String?) {
        // getString needs the fragment to be attached, so typing text is only built while isAdded
        // is true. A null name clears the typing line.
        if (name != null && isAdded) {
            adapter.setTypingText(getString(StringIds.message_typing, name))
            announceForAccessibility(getString(StringIds.message_typing, name))
        } else {
            adapter.setTypingText("")
        }
    }

    /**
     * Chooses which menu resource onCreateOptionsMenu inflates. NONE inflates nothing.
     */
    private enum class ToolbarMenuItem {
        PROVIDER_BIO,
        PATIENT_SURVEY_SKIP,
        NONE,
    }
}

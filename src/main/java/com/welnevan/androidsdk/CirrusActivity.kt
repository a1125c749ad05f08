package com.welnevan.androidsdk

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.events.AppAction
import app.events.MessagingEvent
import app.messaging.ApiClient
import app.messaging.EventStreamServiceInteractor
import com.welnevan.androidsdk.eventstream.view.EventStreamFragment
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserPreferences
import com.welnevan.androidsdk.video.presenter.StartVideoPresenter
import com.welnevan.androidsdk.video.view.VideoSessionActivity
import app.ext.handleError
import app.ext.showShortToast
import com.welnevan.androidsdk.R.string as StringIds
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import logging.Logger
import picker.StreamPickerFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import session.MetaData
import session.Session2
import timber.log.Timber
import videocall.ErrorListener

/**
 * The SDK's screen: the host starts it with WelneVan.intent. It holds the toolbar and the
 * fragment containers the SDK's screens are shown in, hands a tapped push on to the session,
 * finishes on FINISH_ACTIVITY and, with localization on, keeps the profile's language in step
 * with the device. A "video now" from the care team opens that stream and, once it is active,
 * starts its video visit.
 */
class CirrusActivity : AppCompatActivity(), ErrorListener {
    private lateinit var interactor: WelneVanCoroutineServiceInteractor
    private lateinit var session: Session2
    private val scope = MainScope()
    private val disposables = CompositeDisposable()
    private var videoStreamId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cirrus)
        setSupportActionBar(getToolbar())
        session = SdkSession
        interactor = WelneVanCoroutineServiceInteractor(service = ApiClient.createApi(certificateStore = WelneVan.sharedPreferences))
        disposables.add(session.observeActions().ofType(AppAction.Navigation.Home::class.java).subscribe { finish() })
        disposables.add(session.observeNotifications().ofType(app.events.ProfileState.New::class.java).take(1).subscribe { syncLanguage() })
        getToolbar()?.setNavigationOnClickListener { onBackPressed() }
        // The channels of care first; a chosen stream (a tap there, a push, a channel) opens its
        // conversation over them.
        disposables.add(session.observeStreamEvents().ofType(MessagingEvent.StreamChanged::class.java)
            .filter { it.streamId != null }.subscribe { showConversation() })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, StreamPickerFragment()).commit()
            if (session.baseUrl != null) showConversation()
        }
        WelneVan.onPushNotificationSelected(IntentExtras())
        val video = StartVideoPresenter(this, session, EventStreamServiceInteractor(session), lifecycle)
        disposables.add(session.observeStreamEvents().ofType(MessagingEvent.StreamUpdated::class.java)
            .filter { it.stream.id == videoStreamId }.subscribe { video.setStreamActive(it.stream.isActive) })
        disposables.add(video.observeVideoSession().subscribe({
            videoStreamId = null
            VideoSessionActivity.start(this, it.sessionId, it.token, it.apiKey)
        }, { Logger.log("Video visit not started: $it") }))
        video.clearStoredSession()
    }

    /** The stream a video visit waits for: opened once, its answer tells whether it is active. */
    override fun onError(message: String) {
        if (message == videoStreamId) return
        videoStreamId = message
        session.dispatchStreamEvent(MessagingEvent.StreamChanged(message))
        session.dispatchAction(AppAction.FetchActiveStream(message))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        WelneVan.onPushNotificationSelected(IntentExtras())
    }

    override fun onDestroy() {
        disposables.clear()
        scope.cancel()
        super.onDestroy()
    }

    fun getToolbar(): Toolbar? = findViewById(R.id.toolbar)

    /**
     * A conversation already showing follows the stream change itself (a transfer switches it).
     */
    private fun showConversation() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) is EventStreamFragment) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, EventStreamFragment())
            .addToBackStack(null)
            .commit()
        // Now, so that the conversation listens before the stream it waits for arrives.
        supportFragmentManager.executePendingTransactions()
    }

    private fun syncLanguage() {
        val deviceLanguage = UserPreferences.Language.values().find { it.code == Locale.getDefault().language }
        if (WelneVan.enableLocalization && deviceLanguage != null &&
            deviceLanguage != session.currentUser?.preferences?.preferredLanguage) {
            scope.launch { updateProfile(deviceLanguage) }
        }
    }

    /**
     * Sends only the preferred language; on success the stored profile is replaced with the
     * server's reply and the session refreshed.
     */
    suspend fun updateProfile(preferredLanguage: UserPreferences.Language) {
        when (
            val result = interactor.updatePatientProfile(
                UpdateUserProfile(
                    preferences = UserPreferences(
                        preferredLanguage = preferredLanguage
                    )
                )
            )
        ) {
            is ApiResult.Success -> {
                Timber.d("Profile preferred language updated successfully!")
                session.setUserProfile(result.data)
                // Runs after updateUserProfile, so the refresh starts from the profile the server
                // returned.
                refreshSession()
            }
            is ApiResult.Error -> {
                // On failure the profile is left unchanged and a general error toast is shown.
                handleError("CirrusActivity", result.throwable, session)
                showShortToast(StringIds.error_general)
            }
        }
    }

    private suspend fun refreshSession() {
        WelneVan.refreshSession()
    }

    /**
     * Reads the stream id and event from the SDK's current intent once, at construction.
     */
    class IntentExtras : MetaData {
        private val streamId: String
        private val event: String

        init {
            // A missing intent or extra becomes an empty string, so getId and getType never return
            // null.
            WelneVan.intent?.getStringExtra("stream_id").let {
                streamId = it ?: ""
            }

            WelneVan.intent?.getStringExtra("event").let {
                event = it ?: ""
            }
        }

        override fun getId(): String {
            return streamId
        }

        override fun getType(): String {
            return event
        }
    }
}

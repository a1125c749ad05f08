/*
 * Drives a subscriber verification screen by publishing view events on an Rx subject that the view
 * observes. checkBenefits emits loading events and starts a main-thread coroutine that calls the
 * interactor; a failed call ends the check with failure events. The final verified or failed state
 * comes from session stream updates, and only updates for the session's own stream count.
 * Lifecycle callbacks tie these together: ON_START subscribes to stream data, and ON_DESTROY
 * disposes that subscription and cancels the coroutine job.
 */
package com.welnevan.androidsdk.widgets.subscriberverification.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.jalvotro.CertificateStore
import com.welnevan.androidsdk.data.BenefitsCheck
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.ApiResult
import app.events.StreamUpdate
import app.ext.disposeAll
import app.ext.handleError
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.messaging.ApiClient
import presenters.SubscriberVerificationPresenter
import com.welnevan.androidsdk.R.string as StringIds
import session.Session2
import io.reactivex.subjects.PublishSubject
import viewevents.SubscriberVerificationViewEvent
import views.SubscriberVerificationView
import kotlin.coroutines.CoroutineContext

class SubscriberVerificationPresenterImpl
constructor(
    private var lifecycle: Lifecycle? = null,
    private val mvpView: SubscriberVerificationView,
    interactor: WelneVanCoroutineServiceInteractor? = null,
    private var router: CertificateStore? = null,
    private val session: Session2 = SdkSession,
    private val disposables: ArrayList<Disposable> = ArrayList()
) : SubscriberVerificationPresenter {

    // Parent of every coroutine this presenter launches, so cancelling it in release stops any
    // check still running; Dispatchers.Main keeps all emits on the main thread.
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val messageResId = StringIds.subscriberVerified
    // An interactor passed in is used as is; otherwise one is built from the API client with the
    // router certificate store. When lifecycle is null the init block does not touch it, so
    // creation waits for the first benefits check.
    private val interactor: WelneVanCoroutineServiceInteractor by lazy {
        interactor ?: WelneVanCoroutineServiceInteractor(
                service = ApiClient.createApi(certificateStore = router)
        )
    }

    // A PublishSubject delivers only events sent after a subscriber attaches, so events emitted
    // before the view subscribes are lost.
    private val eventSubject = PublishSubject.create<SubscriberVerificationViewEvent>()
    override val events: Observable<SubscriberVerificationViewEvent> = eventSubject

    init {
        // Adding an observer makes androidx Lifecycle replay the states already reached, so a
        // presenter created after start still gets ON_START and subscribes.
        lifecycle?.addObserver(this)
        lifecycle?.addObserver(this.interactor)
    }

    private fun emit(event: SubscriberVerificationViewEvent) {
        eventSubject.onNext(event)
    }

    private fun handleSocketEvent(event: StreamUpdate) {
        // Only updates for the session's own stream affect the verification state
        when {
            event.stream == session.baseUrl -> when (event) {
                is StreamUpdate.BenefitsUpdated -> {
                    // Only this success path emits Completed; the failure path below resets
                    // loading and verified but does not complete.
                    timber.log.Timber.d("Subscriber ID has been successfully verified")
                    emit(SubscriberVerificationViewEvent.ShowMessage(messageResId))
                    emit(SubscriberVerificationViewEvent.SetVerified(true))
                    emit(SubscriberVerificationViewEvent.SetLoading(false))
                    emit(SubscriberVerificationViewEvent.Completed)
                }
                is StreamUpdate.BenefitsRTEFailure -> {
                    timber.log.Timber.d("Subscriber ID could NOT be verified!")
                    emit(SubscriberVerificationViewEvent.ShowError(event.errorMessage))
                    emit(SubscriberVerificationViewEvent.SetVerified(false))
                    emit(SubscriberVerificationViewEvent.SetLoading(false))
                }
                else -> timber.log.Timber.d("Unhandled web socket event: $event")
            }
            else -> timber.log.Timber.d("Background stream updated")
        }
    }

    override fun checkBenefits(subscriberId: String) {
        // These three events go out synchronously, before the network call starts in the
        // coroutine.
        emit(SubscriberVerificationViewEvent.ShowMessage(mvpView.loadingMessageResId()))
        emit(SubscriberVerificationViewEvent.Loading)
        emit(SubscriberVerificationViewEvent.SetLoading(true))
        launch {
            checkBenefitsSuspend(subscriberId)
        }
    }

    suspend fun checkBenefitsSuspend(subscriberId: String) {
        val benefitsCheck = BenefitsCheck(subscriberId)
        val result = interactor.checkBenefits(benefitsCheck)

        // A successful API call only emits Success; verified and loading are set later, when the
        // matching stream update arrives.
        when (result) {
            is ApiResult.Success ->
                emit(SubscriberVerificationViewEvent.Success(subscriberId))
            is ApiResult.Error -> {
                handleError("SubscriberVerificationPresenterImpl", result.throwable, session)
                emit(SubscriberVerificationViewEvent.SetVerified(false))
                emit(SubscriberVerificationViewEvent.SetLoading(false))
                emit(SubscriberVerificationViewEvent.Failed)
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Other events, including ON_STOP, are ignored, so the stream subscription lasts until
            // destroy or the next start.
            Lifecycle.Event.ON_START -> {
                subscribe()
            }
            Lifecycle.Event.ON_DESTROY -> {
                release()
            }
            else -> {
            }
        }
    }

    fun release() {
        disposeAll(disposables)
        lifecycle = null
        // Once the parent job is cancelled, coroutines launched later in this scope are cancelled
        // at once, so checkBenefits has no effect after release.
        job.cancel()
    }

    fun subscribe() {
        // Disposes the earlier subscription first so that repeated ON_START events do not leave
        // several subscriptions each handling every update.
        disposeAll(disposables)

        disposables.add(session.observeStreamData()
                .subscribe { event: StreamUpdate -> handleSocketEvent(event) }
        )
    }
}

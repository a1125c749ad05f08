/*
 * Shows one dependent's profile on a ProfileView and saves edits to it. Each resume subscribes to
 * session profile notifications, view save events and session save results. A notification picks
 * the dependent matching dependentId and fills the view. A save event is mapped and sent through
 * the interactor in a coroutine. A successful update dispatches FetchProfile, whose notification
 * redraws the view, and posted save results return as messages.
 */
package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import app.jalvotro.CertificateStore
import app.events.AppAction
import app.ext.disposeAll
import app.ext.formatDate
import app.ext.handleError
import app.ext.parseDateTimeOrNow
import app.ext.userProfiles
import app.messaging.ApiClient
import app.settings.ProfileView

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.settings.model.UpdateProfileMapper
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile

import com.welnevan.androidsdk.R.string as StringIds

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import session.Session2

import presenters.DependentProfilePresenter

import timber.log.Timber

/**
 * Default implementation of [DependentProfilePresenter].
 *
 * Handles business logic associated with presenting a local view of a [Dependent].
 *
 * Dependencies are injected through the constructor.
 * In most cases, just the required [view] and [lifecycleOwner] args need to be passed in.
 */
internal class DependentProfilePresenterImpl constructor(
    private val view: ProfileView,
    private var lifecycleOwner: Lifecycle?,
    private val session: Session2 = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf(),
    interactor: WelneVanCoroutineServiceInteractor? = null,
    private val repository: CertificateStore? = null
) : DependentProfilePresenter, CoroutineScope {

    /**
     * Parent of every coroutine launched here, so cancelling it in destroy cancels pending
     * updates; they start on the main dispatcher.
     */
    private val job = Job()
    override val coroutineContext = job + Dispatchers.Main

    /**
     * Uses the injected interactor, or else builds one over an ApiClient API made with the
     * repository; the init block reads it, so it is created during construction.
     */
    private val interactor: WelneVanCoroutineServiceInteractor by lazy {
        interactor ?: WelneVanCoroutineServiceInteractor(
            service = ApiClient.createApi(certificateStore = repository)
        )
    }

    private var selectedDependent: Dependent? = null

    override var dependentId: String? = null

    init {
        // Registers this and the interactor only when a lifecycle is given; without one, resume
        // and destroy never run by themselves.
        lifecycleOwner?.addObserver(this)
        lifecycleOwner?.addObserver(this.interactor)
    }

    private fun refreshDependents(profile: UserProfile) {
        // With a null dependentId or no match nothing is shown; if several dependents match, each
        // is shown in turn and the last stays selected.
        profile.dependents.filter { it.id == dependentId }
            .forEach { showDependent(it) }
    }

    private fun onProfileUpdated(model: UpdateUserProfile) {
        // Save events that arrive before dependentId is set are dropped without a message.
        dependentId?.run {
            updateDependentProfile(this, model)
        }
    }

    private fun onSaveResult(result: SaveProfileResult) {
        when (result) {
            is SaveProfileResult.Success -> {
                view.showMessage(StringIds.profileSaved)
            }
            is SaveProfileResult.Failure -> {
                view.showMessage(StringIds.profileSaveFailed)
            }
            else -> Timber.d("SaveProfileResult event: $result, was not handled.")
        }
    }

    /**
     * Success posts a Success result, which onSaveResult shows, then asks for a fresh profile.
     * Error posts a Failure carrying the throwable's message and reports the error. Any other
     * result does nothing.
     */
    private fun updateDependentProfile(id: String, data: UpdateUserProfile) {
        launch {
            val result = interactor.updateDependentProfile(id, data)
            if (result is ApiResult.Success) {
                session.postProfileSaved(SaveProfileResult.Success)
                session.dispatchAction(AppAction.FetchProfile())
            } else if (result is ApiResult.Error) {
                session.postProfileSaved(SaveProfileResult.Failure(result.throwable.message))
                handleError("DependentProfilePresenterImpl", result.throwable, session)
            }
        }
    }

    private fun showDependent(item: Dependent) {
        // Kept so getFieldValue answers from the dependent shown last.
        selectedDependent = item
        val birthday = parseDateTimeOrNow(item.dob).formatDate()
        view.run {
            setUser(item)
            setFirstName(item.firstName)
            setLastName(item.lastName)
            setBirthDate(birthday)
            setGender(item.gender)
            setPcp(item.pcp)
            setAllergies(item.allergies)
            setMedications(item.medications)
            setHistory(item.history)
        }
    }

    override fun uploadProfileImage(path: String) {
        val id = dependentId
        // A missing id or empty path shows the failure message at once, with no network call.
        if (id != null && path.isNotEmpty()) {
            updateDependentImage(id, path)
        } else {
            view.showMessage(StringIds.profileSaveFailed)
        }
    }

    private fun updateDependentImage(id: String, path: String) {
        launch {
            val result = interactor.updateDependentProfileImage(id, path)
            if (result is ApiResult.Success) {
                // A successful image upload posts no save result, so no success message appears;
                // the refetched profile redraws the view.
                session.dispatchAction(AppAction.FetchProfile())
            } else if (result is ApiResult.Error) {
                session.postProfileSaved(SaveProfileResult.Failure(result.throwable.message))
            }
        }
    }

    private fun subscribeToUpdates() {
        // Clears earlier subscriptions first, so repeated resumes do not stack duplicate handlers.
        disposables.disposeAll()
        disposables.add(session.observeNotifications().userProfiles()
            .subscribe { refreshDependents(it) })
        disposables.add(view.saveEvents().map(UpdateProfileMapper()).subscribe { onProfileUpdated(it) })
        disposables.add(session.observeProfileSaved().subscribe { onSaveResult(it) })
    }

    override fun getFieldValue(field: UserProfile.Field): String {
        // Returns an empty string until a dependent has been shown.
        return selectedDependent?.getValueForField(field) ?: ""
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        subscribeToUpdates()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Disposing the subscriptions and cancelling the job together stop both notifications and
        // in-flight updates from reaching the view after destruction.
        disposables.disposeAll()
        lifecycleOwner = null
        job.cancel()
    }
}

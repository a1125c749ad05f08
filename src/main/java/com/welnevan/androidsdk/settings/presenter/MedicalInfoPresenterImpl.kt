/*
 * Presents the medical info settings form. On each resume it drops old subscriptions, binds every
 * user profile the session delivers to the view, and maps the view's save events into update
 * requests. Each update runs as a coroutine on the main dispatcher and calls the interactor. It
 * then stores the returned profile in the session and posts a success or failure result, which
 * getSaveProfileResults exposes. Destroy disposes subscriptions and cancels the job, so no
 * launched update outlives the screen.
 */
package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import app.messaging.ApiClient
import app.ext.disposeAll
import app.ext.handleError
import app.ext.userProfiles
import presenters.MedicalInfoPresenter
import app.jalvotro.CertificateStore
import app.settings.SettingsFormView

import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.settings.model.UpdateProfileMapper
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import session.Session2 as Session

/**
 * A presenter for medical info screen.
 */
internal class MedicalInfoPresenterImpl(
    private val view: SettingsFormView,
    private var lifecycle: Lifecycle?,
    private val session: Session = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf(),
    interactor: WelneVanCoroutineServiceInteractor? = null,
    private var helper: CertificateStore? = null
) : MedicalInfoPresenter {
  /**
   * Latest profile received from the session, or null until the first one arrives.
   */
  private var profile: UserProfile? = null

  /**
   * Uses the injected interactor when one is given; otherwise builds one on first access from an
   * API client that uses helper as its certificate store.
   */
  private val lazyInteractor = lazy {
    interactor
      ?: WelneVanCoroutineServiceInteractor(
        service = ApiClient.createApi(certificateStore = helper)
      )
  }

  private val interactor by lazyInteractor

  /**
   * Reading interactor here forces the lazy creation, so this block must stay below
   * lazyInteractor; the interactor observes the same lifecycle as the presenter.
   */
  init {
    lifecycle?.addObserver(this)
    lifecycle?.addObserver(this.interactor)
  }

  private val job = Job()
  override val coroutineContext: CoroutineContext = job + Dispatchers.Main

  private fun bindProfile(profile: UserProfile) {
    with(view) {
      setEmail(profile.primaryCarePhysician)
      setAllergies(profile.allergies)
      setHistory(profile.history)
      setPhoneNumber(profile.medications)
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun resume() {
    subscribe()
  }

  /**
   * Subscribe to emitters by getting values from the relevant fragment view and forward them
   * to use cases.
   */
  private fun subscribe() {
    // Clearing first keeps repeated ON_RESUME calls from stacking duplicate subscriptions.
    disposables.disposeAll()

    // on profile loaded
    disposables += session.observeNotifications()
      .userProfiles()
      .subscribe { profile ->
        onProfileLoaded(profile)
      }

    // on profile saved
    disposables += view.saveEvents()
      .map(UpdateProfileMapper())
      .subscribe { newProfile ->
        onProfileUpdated(newProfile)
      }
  }

  private fun onProfileLoaded(profile: UserProfile) {
    this@MedicalInfoPresenterImpl.profile = profile
    bindProfile(profile)
  }

  /**
   * Launched in the presenter's coroutineContext, so the save runs on Main and is cancelled by
   * job.cancel() in destroy.
   */
  private fun onProfileUpdated(profile: UpdateUserProfile) = launch { updatePatientProfile(profile) }

  /**
   * Falls back to an empty string when no profile has loaded yet or the field has no value.
   */
  override fun getFieldValue(field: UserProfile.Field) = this.profile?.getValueForField(field) ?: ""

  /**
   * Dispose all subscriptions, release the lifecycle and cancel running coroutines.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun destroy() {
    disposables.disposeAll()
    lifecycle = null
    // Cancels any updatePatientProfile call still running from onProfileUpdated.
    job.cancel()
  }

  /**
   * Update the user profile. On success, it saves the new profile in the session and,
   * on any response, notifies the session.
   */
  suspend fun updatePatientProfile(updateProfile: UpdateUserProfile) {
    when (val result = interactor.updatePatientProfile(updateProfile)) {
      is ApiResult.Success -> {
        // The profile returned by the server is stored before Success is posted, so observers of
        // the save result find the session already updated.
        session.setUserProfile(result.data)
        // update profile successfully, notify the session
        session.postProfileSaved(SaveProfileResult.Success)
      }
      is ApiResult.Error -> {
        // update profile failed, notify the session
        session.postProfileSaved(SaveProfileResult.Failure(result.throwable.message))
        // The failure is posted first, then the throwable is handed to handleError with this
        // class's tag and the session.
        handleError("MedicalInfoPresenterImpl", result.throwable, session)
      }
    }
  }

  /**
   * The stream comes from the session, so it carries save results posted by anything that shares
   * that session.
   */
  override fun getSaveProfileResults(): Observable<SaveProfileResult> = session.observeProfileSaved()
}

/*
 * This presenter keeps a profile view in step with the session's user profile and sends the view's
 * edits and image picks to the server. The constructor registers the presenter and the service
 * interactor as lifecycle observers. On ON_START it subscribes to the session's profile
 * notifications, caching each profile for field lookups and binding it to the view, and it turns
 * each save event from the view into an update coroutine. Updates run on Dispatchers.Default under
 * one SupervisorJob, store a successful result in the session and post a SaveProfileResult that
 * observeSaveProfile relays. ON_DESTROY disposes the subscriptions and cancels the job.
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
import app.settings.DependentProfileView
import presenters.ProfileInfoPresenter
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.settings.model.UpdateProfileMapper
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.Analytics
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import com.welnevan.androidsdk.R.string as StringIds
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import session.Session2 as Session
import kotlin.coroutines.CoroutineContext

class ProfileInfoPresenterImpl(
    private val mvpView: DependentProfileView,
    private var lifecycle: Lifecycle?,
    private val session: Session = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf(),
    interactor: WelneVanCoroutineServiceInteractor? = null,
    private val certificateStore: CertificateStore? = null
) : ProfileInfoPresenter, CoroutineScope {

    /**
     * Holds the latest profile from the session; it stays null until the first one arrives, so
     * until then getFieldValue returns "" and getFieldValues returns an empty list.
     */
    private var userProfile: UserProfile? = null
    /**
     * A SupervisorJob keeps one failed update coroutine from cancelling the scope, so later saves
     * can still launch; once destroy cancels it, new launches no longer run.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Default


    /**
     * Uses the injected interactor when one is given, otherwise builds one over ApiClient with the
     * optional certificate store; the init block forces creation.
     */
    private val serviceInteractor by lazy {
        interactor ?: WelneVanCoroutineServiceInteractor(
            service = ApiClient.createApi(
                certificateStore = certificateStore
            )
        )
    }

    /**
     * These properties are declared above the init block, so they are initialised before an
     * already started lifecycle calls start during addObserver; a null lifecycle means start and
     * destroy are never called.
     */
    init {
        lifecycle?.addObserver(this)
        lifecycle?.addObserver(serviceInteractor)
    }

    override fun getFieldValue(field: UserProfile.Field): String {
        return userProfile?.getValueForField(field).orEmpty()
    }

    override fun getFieldValues(field: UserProfile.Field): List<String> {
        return userProfile?.getListValueForField(field) ?: listOf()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Earlier subscriptions are disposed here, so a second ON_START without ON_DESTROY does
        // not add duplicate subscriptions.
        disposables.disposeAll()
        // Each profile is cached before it is bound, so field lookups made during setUser already
        // see the new values.
        disposables.add(session.observeNotifications()
            .userProfiles()
            .subscribe { userProfile ->
                this.userProfile = userProfile
                bindProfile(userProfile = userProfile)
                mvpView.setUser(userProfile)
            }
        )

        // Each save event is mapped to an UpdateUserProfile and gets its own coroutine, so results
        // are posted in the order the requests finish.
        disposables.add(
            mvpView.saveEvents()
                .map(UpdateProfileMapper())
                .subscribe { profile ->
                    launch { updatePatientProfile(profile) }
                })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Subscriptions are disposed before the job is cancelled, so no save event can launch work
        // after that point; cancelling the job also stops updates that are still running.
        disposables.disposeAll()
        lifecycle = null
        job.cancel()
    }

    override fun onFieldClicked(field: UserProfile.Field) {
        // Only these four fields map to analytics click types; any other field yields null and
        // sends no event.
        val eventValue: String? = when (field) {
            UserProfile.Field.DISPLAY_FIRST_NAME -> "settings_change_display_name"
            UserProfile.Field.PRONOUNS -> "settings_change_pronouns"
            UserProfile.Field.GENDER_IDENTITY -> "settings_change_gender_identity"
            UserProfile.Field.RACE_OR_ETHNICITY -> "settings_change_race_or_ethnicity"
            else -> null
        }
        if (eventValue != null) {
            sendSettingsClick(eventValue)
        }
    }

    private fun sendSettingsClick(eventValue: String) {
        val event = Analytics.createAnalyticsEvent(eventName = "product_patient_settings_click",
            pageName = Analytics.PAGE_NAME_PATIENT_SETTINGS, clickType = eventValue
        )

        session.dispatchAction(AppAction.SendAnalyticsEvent(event))
    }

    private fun bindProfile(userProfile: UserProfile) {
        val notifyingViaText = userProfile.agreeToMarketingPush
        val birthDate = parseDateTimeOrNow(userProfile.dob).formatDate()
        mvpView.setLastName(userProfile.lastName)
        mvpView.setFirstName(userProfile.firstName)
        mvpView.setRelationship(userProfile.displayFirstName ?: "")
        mvpView.setPhone(userProfile.pronouns ?: "")
        mvpView.setRelations( userProfile.genderIdentity ?: emptyList())
        mvpView.setBirthDate(birthDate)
        mvpView.setSuffix(userProfile.zipcode)
        mvpView.setEmail(userProfile.phone)
        mvpView.setGender(userProfile.gender)
        mvpView.setGenders(userProfile.raceOrEthnicity ?: emptyList())
        // A null marketing flag leaves the view's editable state as it was.
        if (notifyingViaText != null) {
            mvpView.setEditable(notifyingViaText)
        }
    }


    /**
     * On success the returned profile is stored in the session before Success is posted; on error
     * a Failure carrying the throwable's message, which may be null, is posted before the error is
     * passed to handleError.
     */
    suspend fun updatePatientProfile(updateProfile: UpdateUserProfile) {
        val userProfile = serviceInteractor.updatePatientProfile(updateProfile)
        when (userProfile) {
            is ApiResult.Success -> {
                session.setUserProfile(userProfile.data)
                session.postProfileSaved(SaveProfileResult.Success)
            }
            is ApiResult.Error -> {
                session.postProfileSaved(SaveProfileResult.Failure(userProfile.throwable.message))
                handleError("ProfileInfoPresenterImpl", userProfile.throwable, session)
            }
        }
    }

    /**
     * Follows the same success and error path as updatePatientProfile, but sends an image path
     * instead of profile fields.
     */
    suspend fun updatePatientProfileImage(imagePath: String) {
        val userProfile = serviceInteractor.updatePatientProfileImage(imagePath)
        when (userProfile) {
            is ApiResult.Success -> {
                session.setUserProfile(userProfile.data)
                session.postProfileSaved(SaveProfileResult.Success)
            }
            is ApiResult.Error -> {
                session.postProfileSaved(SaveProfileResult.Failure(userProfile.throwable.message))
                handleError("ProfileInfoPresenterImpl", userProfile.throwable, session)
            }
        }
    }

    /**
     * Results come from the session rather than from this presenter, so subscribers also see saves
     * that other code posts there.
     */
    override fun observeSaveProfile(): Observable<SaveProfileResult> {
        return session.observeProfileSaved()
    }

    override fun onImageSelected(imagePath: String) {
        // An empty path shows the imageNotSelected message and sends no request.
        if (imagePath.isNotEmpty()) {
            launch{ updatePatientProfileImage(imagePath)}
        } else {
            mvpView.showMessage(StringIds.imageNotSelected)
        }
    }
}

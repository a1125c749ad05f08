/*
 * Presenter for a screen that adds a minor dependent. It keeps a date of birth picked in a date
 * picker, forwards form submits from the view's event stream, and links a dependent through a
 * coroutine service. Coroutines run on the main dispatcher under one Job tied to the lifecycle:
 * ON_START subscribes to view events, and ON_DESTROY disposes them and cancels the Job. On success
 * the session's user profile is replaced and merged stream ids are dispatched; on failure errors
 * become session events or a view message.
 */
package com.welnevan.androidsdk.settings.presenter

import android.widget.DatePicker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.events.AppAction
import app.ext.addIfNotNull
import app.ext.disposeAll
import app.ext.formatDate
import app.messaging.ApiClient
import app.messaging.SuspendApi
import presenters.MinorDependentPresenter
import app.settings.AddMinorDependentView
import app.jalvotro.CertificateStore as CertificateStoreUtil
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.DependentLinking
import com.welnevan.androidsdk.data.MinorDependentAPIError
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.Analytics
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import retrofit2.HttpException
import retrofit2.Response
import session.Session2
import timber.log.Timber

/**
 * When api is null, the service is built from ApiClient with certStore. The disposables list is
 * shared by start and destroy.
 */
internal class AddMinorDependentPresenterImpl(
    private val mvpView: AddMinorDependentView,
    private var lifecycle: Lifecycle? = null,
    api: SuspendApi? = null,
    private var certStore: CertificateStoreUtil? = null,
    private val session: Session2 = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf()
) : MinorDependentPresenter {

    private var dateOfBirth: LocalDateTime? = null

    /**
     * Parent of every coroutine started by launch, so cancelling it in destroy also stops a
     * pending linking request.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    /**
     * Although lazy, init reads it whenever a lifecycle is given, so in that case it is created
     * during construction.
     */
    private val service by lazy {
        api ?: WelneVanCoroutineServiceInteractor(
            service = ApiClient.createApi(certificateStore = certStore)
        )
    }

    init {
        lifecycle?.addObserver(this)
        lifecycle?.addObserver(service)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Subscriptions are disposed and the Job cancelled, so no view callback runs after
        // destroy.
        disposables.disposeAll()
        lifecycle = null
        job.cancel()
    }

    /**
     * Attempts to link the dependent account to the current user.
     *
     * @param dependentLinkingData
     */
    internal suspend fun sendDependentLinkingData(dependentLinkingData: DependentLinking) {
        when (val response = service.linkDependent(dependentLinkingData)) {
            is ApiResult.Success -> {
                session.run {
                    // The old user is read before setUserProfile replaces it; in the other order
                    // the new profile would be merged with itself.
                    val previousUser = currentUser
                    subscribeNewDependentStreams(previousUser, response.data)
                    setUserProfile(response.data)
                }

                mvpView.showLinkingSuccess()
            }

            is ApiResult.Error -> handleError(response.throwable)
        }
    }

    /**
     * The stream ids of the [currentUser] and the [previousUser] are combined into one list
     * without duplicates, which is dispatched as a dependent linked action.
     *
     * @param previousUser
     * @param currentUser
     */
    private fun subscribeNewDependentStreams(previousUser: UserProfile?, currentUser: UserProfile) {
        // Example: previous stream ids [a, b] and current ids [b, c] give [b, c, a], keeping the
        // set's insertion order with current ids first.
        previousUser?.let { user ->
            val previousStreamIds = user.dependents.flatMap { it.streams }.map { it.id }
            val currentStreamIds = currentUser.dependents.flatMap { it.streams }.map { it.id }

            (currentStreamIds.toSet() + previousStreamIds.toSet()).toList().run {
                session.dispatchAction(AppAction.DependentLinked(this))
            }

        } ?: run {
            Timber.e("Error subscribing to new dependent streams, previous user data is null!")
        }
    }

    override fun linkDependent(dependentLinkingData: DependentLinking) {
        // Returns at once; the result reaches the view later, on the main thread.
        launch { sendDependentLinkingData(dependentLinkingData) }
    }

    private fun handleError(error: Throwable) {
        when (error) {
            is HttpException -> handleHttpError(error)
            else -> {
                session.postEvent(CirrusEvents.UNKNOWN_ERROR)
                Timber.e(error)
            }
        }
    }

    private fun handleHttpError(error: HttpException) {
        Timber.e(error, "Http error code: ${error.code()}")

        // The range 401 until 405 covers the codes 401, 402, 403 and 404.
        when (error.code()) {
            in 401 until 405 -> session.postEvent(CirrusEvents.AUTHENTICATION_ERROR)

            /* Show whatever message the server sends back */
            422 -> {
                val errorBody = parseApiError(error.response())
                // An empty message is shown when the body is missing or cannot be parsed.
                mvpView.showLinkingError(errorBody?.meta?.message ?: "")
            }

            else -> session.postEvent(CirrusEvents.UNKNOWN_ERROR)
        }
    }

    /**
     * Returns null for a missing response, a missing error body, or any parse exception, so
     * callers only need a null check.
     */
    private fun parseApiError(response: Response<*>?): MinorDependentAPIError? {

        if (response == null) {
            return null
        }

        return try {
            val adapter = ApiClient.buildMoshi().adapter(MinorDependentAPIError::class.java)

            if (response.errorBody() != null) {
                adapter.fromJson(response.errorBody()!!.string())
            } else {
                null
            }

        } catch (e: Exception) {
            Timber.e(e, "Could not parse Minor Dependent API error: %s", e.message)
            null
        }
    }

    /**
     * Set the given date as the date of birth for the newly created minor dependent
     */
    fun setSelectedDate(date: LocalDateTime?) {
        dateOfBirth = date
    }

    override fun dateOfBirth(): LocalDateTime? {
        return dateOfBirth
    }

    /**
     * Received the date set from the [DatePickerDialog]
     *
     * @param view
     * @param year
     * @param month
     * @param day
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        // DatePicker months start at zero, so a picker month of 0 becomes 1 here.
        val date = formatDate(month + 1, day, year)

        val formatter = DateTimeFormat.forPattern("MM/dd/yyyy")
        // Joda throws if the text does not match MM/dd/yyyy, so formatDate must return that
        // layout.
        setSelectedDate(formatter.parseLocalDateTime(date))

        // The view shows the same text that was parsed into the stored date.
        mvpView.showDateOfBirth(date)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // disposeAll runs first, so a subscription left from an earlier start ends before a new
        // one is added and a repeated start does not submit twice.
        disposables.disposeAll()

        // If eventStream is null, addIfNotNull adds nothing and submits go unhandled; each
        // emission submits the form, then tracks it.
        disposables.addIfNotNull(mvpView.eventStream?.subscribe {
            mvpView.submitForm()
            trackSubmit()
        })
    }

    /**
     * Fetch the current maximum dependent age from the user data
     *
     * @return age string
     */
    override fun maxDependentAge(): String {
        // Falls back to "18" when there is no current user or no age value.
        return session.currentUser?.maxDependentRegistrationAge?.toString() ?: "18"
    }

    private fun trackSubmit() {
        // Called after each submit and dispatched through the session with three fixed strings.
        session.dispatchAction(
            AppAction.SendAnalyticsEvent(
                Analytics.createAnalyticsEvent(
                    "product_patient_dependent_linking",
                    "patient_settings",
                    "add_minor_dependent_submit"
                )
            )
        )
    }
}

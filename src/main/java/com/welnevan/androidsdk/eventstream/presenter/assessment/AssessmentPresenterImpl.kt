/*
 * Presents an assessment screen that follows a lifecycle. On start it subscribes to the view's
 * event stream, keeps selected answers in a map keyed by field name, and launches submissions on
 * its own coroutine scope. A submission calls the interactor's updateProfile with the session base
 * URL, and the result decides which view callback runs. The analytics methods build events from
 * session state and dispatch them through the session. destroy cancels the job, disposes the
 * subscriptions and clears the view and lifecycle references.
 */
package com.welnevan.androidsdk.eventstream.presenter.assessment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.assessment.AssessmentAction
import presenter.AssessmentPresenter
import app.assessment2.AssessmentViewInterface
import app.jalvotro.CertificateStore
import app.events.AppAction
import app.ext.disposeAll
import app.ext.isNotEmpty
import logging.Logger
import app.messaging.ApiClient
import app.messaging.SuspendApi
import com.welnevan.androidsdk.data.AssessmentField
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.Analytics
import com.welnevan.androidsdk.shared.data.ApiResult
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import session.Session2 as Session

class AssessmentPresenterImpl(
    view: AssessmentViewInterface? = null,
    lifecycle: Lifecycle? = null,
    interactorOverride: SuspendApi? = null,
    store: CertificateStore? = null,
    session: Session = SdkSession,
) : AssessmentPresenter {

    private var view: AssessmentViewInterface? = view
    private var lifecycle: Lifecycle? = lifecycle
    private var store: CertificateStore? = store
    private val session: Session = session

    /**
     * Parent of every coroutine started by launch in start, so cancelling it in destroy cancels
     * them all.
     */
    private val job = Job()

    /**
     * Adding Dispatchers.Main to the job makes each launch here run on the main thread as a child
     * of job.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val subscriptions: ArrayList<Disposable> = ArrayList()
    /**
     * Read once at construction and falls back to an empty string when baseUrl is null, so later
     * changes to baseUrl are not seen by submissions.
     */
    private val sessionId: String = session.baseUrl ?: ""

    // Falls back to a service interactor built from the current store when none is injected
    private val interactor by lazy {
        interactorOverride
            ?: WelneVanCoroutineServiceInteractor(
                service = ApiClient.createApi(
                    certificateStore = this.store,
                )
            )
    }

    private val answers: MutableMap<String, Any> = mutableMapOf()

    init {
        // Adding the interactor as an observer forces the lazy value to be built here, reading
        // store at construction whenever a lifecycle is given.
        lifecycle?.let {
            it.addObserver(this)
            it.addObserver(interactor)
        }
    }

    /**
     * Returns the live map, so changes made by callers change the stored answers too.
     */
    override fun getAnswers(): MutableMap<String, Any> = answers

    override fun onExitActionMessage(assessmentName : String, swipeCount : Int) {
        // The screen label adds one to swipeCount, so a swipe count of 0 gives
        // "action_message_screen_1".
        val analytic = Analytics.createAnalyticsEvent(
            "exit_action", "action_message_screen_${swipeCount + 1}",
            patientType = Analytics.getPatientType(),
            streamId = session.baseUrl,
            activityType = assessmentName,
            encounterId = session.stream?.activeEncounter?.id,
            clickType = "exit_action_message"
        )
        session.dispatchAction(AppAction.SendAnalyticsEvent(analytic))
    }

    override fun onProductInstreamClick(assessmentName : String, swipeCount : Int, isNext : Boolean) {
        val analytic = Analytics.createAnalyticsEvent(
            "product_patient_instream_click", "action_message_screen_${swipeCount + 1}",
            assessmentName,
            Analytics.getPatientType(),
            streamId = session.baseUrl,
            buttonType = if (isNext) "next" else "previous",
            encounterId = session.stream?.activeEncounter?.id
        )
        session.dispatchAction(AppAction.SendAnalyticsEvent(analytic))
    }

    /**
     * Returns true on ApiResult.Success and false on ApiResult.Error, logging either outcome; the
     * full answers map is written to the log first.
     */
    suspend fun completeAssessment(answers: Map<String, Any>, name: String): Boolean {
        Logger.log("SUBMISSION: $name -> $answers")

        val profile = answers

        var success = true
        when (val result = interactor.updateProfile(profile, name, sessionId)) {
            is ApiResult.Success -> {
                Logger.log("Assessment update success")
            }
            is ApiResult.Error -> {
                Logger.log("Assessment update error: ${result.throwable}")
                success = false
            }
        }
        return success
    }

    suspend fun sendAssessmentSubmission(answers: Map<String, Any>, name: String) {
        // The back button is hidden before the suspending call, so it stays hidden while the
        // request runs and after both outcomes.
        view?.hideBackButton()
        if (completeAssessment(answers, name)) {
            view?.onAssessmentCompleted()
        } else {
            view?.onSubmitError()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        job.cancel()
        subscriptions.disposeAll()
        this.lifecycle = null
        this.view = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Each ON_START replaces any earlier subscription in the list, and destroy disposes them.
        subscriptions.disposeAll()
        view?.getEvents()?.let {
            subscriptions.add(
                it.subscribe { event ->
                    when (event) {
                        is AssessmentAction.SelectAnswer -> {
                            // An empty answer list or an empty first answer clears the field. For
                            // example, ["A","B"] on a MULTISELECT field stores the whole list, on
                            // any other type it stores "A", and [""] removes the entry.
                            if (event.answer.isNotEmpty() && event.answer.first().isNotEmpty()) {
                                answers[event.field.name] = if (event.field.type == AssessmentField.Type.MULTISELECT) {
                                    event.answer
                                } else {
                                    event.answer.first()
                                }
                            } else {
                                answers.remove(event.field.name)
                            }
                            // Called both when an answer is stored and when it is removed.
                            view?.onAnswerCaptured()
                        }
                        is AssessmentAction.SubmitAssessment -> {
                            Logger.log("Assessment: ${event.assessmentName} - Answers" + event.answers)
                            // Submission runs on this presenter's scope on the main thread (it
                            // updates the view), so cancelling the job in destroy also cancels any
                            // submission still in flight.
                            launch {
                                // Submits the answers carried by the event rather than the map
                                // built from SelectAnswer events.
                                sendAssessmentSubmission(event.answers, event.assessmentName)
                            }
                        }
                    }
                },
            )
        }
    }
}

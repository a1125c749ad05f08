/*
 * Drives a survey screen by turning raw view events into page actions and sending answers, skips
 * and completion flags to the API, then telling the view how each request went. It registers
 * itself and the interactor as lifecycle observers: ON_START subscribes to the view's submissions,
 * and ON_DESTROY cancels the coroutine job and drops the view. Each submission runs as a coroutine
 * on the main dispatcher and goes through sendSurveyRequest. A successful response also pushes a
 * completeness flag into doneSubject, which observeLoading exposes.
 */
package com.welnevan.androidsdk.eventstream.presenter.dratenex

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import app.jalvotro.CertificateStore
import app.ext.disposeAll

import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.SurveyQuestion
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.ApiResult

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import logging.Logger

import app.messaging.ApiClient
import app.messaging.SuspendApi

import dratenex.DrateNexView

import session.Session2

import survey.PageAction
import survey.SurveyStep

import app.viewmodel.ScreenViewModel

class DrateNexPresenterImpl(
    view: DrateNexView? = null,
    lifecycle: Lifecycle? = null,
    interactor: SuspendApi? = null,
    service: CertificateStore? = null,
    session: Session2 = SdkSession
) : ScreenViewModel {

    private var view: DrateNexView? = view
    private var lifecycle: Lifecycle? = lifecycle
    private var service: CertificateStore? = service
    private val job = Job()
    /**
     * Requests launched from this presenter run on the main thread, and cancelling job in destroy
     * cancels all of them together.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main
    private val disposables = ArrayList<Disposable>()
    /**
     * Taken from session.getBaseUrl() and sent as the userId argument of every request, falling
     * back to an empty string when it is null.
     */
    private val userId = session.getBaseUrl() ?: ""

    companion object {
        private const val SHOW_DONE_BUTTON_EVENT = "show_done_button"
    }

    /**
     * A non-null constructor interactor is used as is; otherwise a coroutine interactor is built
     * over an ApiClient API with the certificate store. The init block reads this property, so it
     * is resolved during construction.
     */
    private val interactor: SuspendApi by lazy {
        interactor ?: WelneVanCoroutineServiceInteractor(
            service = ApiClient.createApi(certificateStore = this.service)
        )
    }

    private val answerSubject = PublishSubject.create<Any>()
    private val doneSubject = PublishSubject.create<Boolean>()

    init {
        lifecycle?.addObserver(this)
        // Registering the interactor lets it receive the same lifecycle events as this presenter.
        lifecycle?.addObserver(this.interactor)
    }

    override fun observeNavigation(): Observable<PageAction> {
        // Without a view, navigation is an empty stream that completes at once.
        return view?.observeEvents()?.flatMap { toProgress(it) } ?: Observable.empty()
    }

    override fun observeLoading(): Observable<Boolean> {
        return doneSubject
    }

    override fun observeErrors(): Observable<Any> {
        return answerSubject
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Each ON_START replaces any earlier subscription, and destroy disposes them.
        disposables.disposeAll()
        view?.getSubmissions()?.let {
            disposables.add(it.subscribe { surveyStep ->
                handleProgress(surveyStep)
            })
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Cancelling the job stops pending requests, and clearing the view makes later callbacks
        // no-ops.
        job.cancel()
        disposables.disposeAll()
        view =  null
        lifecycle =  null
    }

    override fun retry() {
        launch {
            sendSurveySkipped(userId)
        }
    }

    /**
     * Method that validates Map data as answer
     */
    private fun isAnswerMap(data: Any?): Boolean {
        return data is Map<*, *>
    }

    /**
     * Method that validates String data as done button signal
     */
    private fun isDoneButtonSignal(data: Any): Boolean {
        return data == SHOW_DONE_BUTTON_EVENT
    }

    /**
     * The string "show_done_button" maps to Skip and any Map maps to SubmitAnswer. Everything
     * else, such as an Int or another string, maps to Back.
     */
    private fun toProgress(it: Any): Observable<PageAction> {
        val progress: Observable<PageAction> = when {
            isDoneButtonSignal(it) -> Observable.just(PageAction.Skip)
            // The cast to Map<String, String> is unchecked, so keys and values are not checked
            // here.
            isAnswerMap(it) -> Observable.just(PageAction.SubmitAnswer(it as Map<String, String>))
            else -> Observable.just(PageAction.Back)
        }
        return progress
    }

    private fun handleProgress(d: SurveyStep) {
        when(d) {
            is SurveyStep.SurveyAnswer -> {
                launch {
                    sendSurveyAnswer(d.answer, userId)
                }
            }
            is SurveyStep.Finish -> {
                launch {
                    sendSurveyMobileCompleted(userId)
                }
            }
            is SurveyStep.Dismiss -> {
                // Dismiss sends no request and only asks the view to show the skip dialog.
                view?.showSkipDialog()
            }
        }
    }

    private fun isQuestionAnswered(question: SurveyQuestion?): Boolean {
        val hasAnswer = question?.value != null
        val isRequired = question?.required == true
        // A question counts as answered when it is optional or has a value. Required with value
        // null gives false, and optional with no value gives true. A null question reads as not
        // required, so it also counts as answered.
        return (isRequired && hasAnswer) || !isRequired
    }

    // The survey counts as complete when every required question has an answer
    private fun publishSurveyComplete(stream: Stream) {
        // A null drateNex or null fields list gives false, while an empty list gives true.
        var isSurveyComplete = stream.drateNex?.fields?.let { questions ->
            if (questions.isNotEmpty()) {
                questions.all { question ->
                    isQuestionAnswered(question)
                }
            } else {
                true
            }
        } == true
        doneSubject.onNext(isSurveyComplete)
    }

    suspend fun sendSurveySkipped(
        userId: String
    ) {
        val skipRequestAnswer = mapOf(
            "is_skipped" to true
        )
        // Exits the survey only after the skip is accepted; on failure the view stays and shows a
        // submit error.
        val result = sendSurveyRequest(skipRequestAnswer, userId)
        if (result) {
            view?.exitSurvey()
        } else {
            view?.onSubmitError()
        }
    }

    suspend fun sendSurveyAnswer(
        answer: Map<*, *>,
        userId: String
    ) {
        // The page advances before the request is sent, so a later failure is reported with
        // onSubmitError after the view has already moved on.
        view?.goToNextPage()
        val result = sendSurveyRequest(answer, userId)
        if (result) {
            view?.onSubmitSuccess()
        } else {
            view?.onSubmitError()
        }
    }

    suspend fun sendSurveyMobileCompleted(userId: String) {
        val doneRequestAnswer = mapOf(
            "is_completed_mobile" to true
        )
        val result = sendSurveyRequest(doneRequestAnswer, userId)
        // The done button is hidden whether or not the request succeeded.
        view?.showDoneButton(false)
        if (result) {
            view?.onSurveyCompleted()
        } else {
            view?.onSubmitError()
        }
    }

    suspend fun sendSurveyRequest(answer: Map<*, *>, userId: String): Boolean {
        return when (val result = interactor.createStream(answer, userId)) {
            is ApiResult.Success -> {
                Logger.log("Patient survey update success")
                // The success data is cast to Stream, so a response of another type throws here
                // instead of returning false.
                publishSurveyComplete(result.data as Stream)
                true
            }
            is ApiResult.Error -> {
                Logger.log("Patient survey update error: ${result.throwable}")
                false
            }
        }
    }

}

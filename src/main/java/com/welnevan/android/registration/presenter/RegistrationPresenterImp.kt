/*
 * Drives a multi-step registration flow for a host view and exchanges its data with the auth API.
 * On ON_START a coroutine on the main dispatcher reads the invitation token from the view. With a
 * token, it fetches the invitation and pushes the result into a subject read through
 * observeInvitation; without one, it resets the view. Button events from the view go through
 * handleButtonEvent, which moves between steps 0 and 1, reports an incomplete form, or submits the
 * registration and maps the API outcome to a CompleteRegistrationResult. ON_DESTROY cancels the
 * job, stopping any coroutine still running.
 */
package com.welnevan.android.registration.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.core.AuthSession
import app.ext.isNotNullOrEmpty
import app.ext.subscribeIoObserveMain
import logging.Logger
import app.network.AuthApi
import app.network.AuthApiResult
import app.network.RetrofitClient
import app.network.UserAgentInterceptor
import app.jalvotro.CertificateStore
import app.registration.RegistrationPresenter
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.registration.model.CompleteRegistrationRequest
import com.welnevan.android.registration.model.CompleteRegistrationResult
import com.welnevan.android.registration.model.Invitation
import com.welnevan.android.registration.model.InvitationResult
import com.welnevan.android.registration.model.InvitationToken
import com.welnevan.android.registration.model.OwnerAttributes
import com.welnevan.android.registration.model.TermsAndAgreements
import com.welnevan.android.registration.model.ValidationErrorMap
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.mpc.android.R
import devicestate.DebugEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import registration.RegistrationHost

class RegistrationPresenterImp
constructor(private val view: RegistrationHost,
            private var lifecycleOwner: Lifecycle?,
            private val session: AuthSession = AppSession,
            authApi: AuthApiResult? = null,
            private val repository: CertificateStore? = null)
    : RegistrationPresenter {

    private val job = Job()
    // Coroutines launched by this presenter run on the main thread and all end when job is
    // cancelled in destroy.
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    // An injected authApi is used as is; otherwise the default client is built on first use, with
    // a second Retrofit instance that carries the user-agent interceptor.
    private val api : AuthApiResult by lazy { authApi ?:
    AuthApi(RetrofitClient.createApi(certificateStore = repository),
            RetrofitClient.createApi(certificateStore = repository, interceptor = UserAgentInterceptor()),
            repository)
    }

    // This is a hot subject: an invitation result emitted before observeInvitation is subscribed
    // is lost.
    private val invitationResults : PublishSubject<InvitationResult> = PublishSubject.create()

    // The token is empty until start copies the view's token; completeRegistration sends whatever
    // value is held when it runs.
    private var invitationToken: InvitationToken = InvitationToken()

    init {
        lifecycleOwner?.addObserver(this)
    }

    // Turns on loading before deciding anything; with no password request yet, it asks to move to
    // step 1 instead of calling the API.
    private fun completeRegistration() : Observable<CompleteRegistrationResult> {

        view.setLoading(true)
        val setPassword = view.setPasswordRequest
        val userAttrs = view.ownerAttributes
        val terms = view.termsRequest

        return when {
            setPassword != null -> {
                // ownerAttributes must be set whenever a password request exists, because !!
                // throws otherwise.
                val request = CompleteRegistrationRequest(userAttrs!!, invitationToken,
                        setPassword.password, setPassword.confirmPassword, terms)

                // runBlocking holds an io thread until the API call returns; the outcome is
                // wrapped in a one-item Observable delivered on the main thread.
                Observable.defer<CompleteRegistrationResult> { runBlocking {

                    when (val result = api.completeRegistration(request)) {
                        is ApiResult.Success -> {
                            Logger.info("Successfully completed registration")
                            // The returned data is stored as the session's access token before
                            // success is reported.
                            session.setAccessToken(result.data)
                            Observable.just(CompleteRegistrationResult.Success)
                        }

                        is ApiResult.Error -> {
                            Logger.error(result.throwable,"Failed to complete registration")
                            Observable.just(handleError("Registration", result.throwable))
                        }
                    }
                } }.subscribeIoObserveMain()
            }

            else -> {
                Observable.just(CompleteRegistrationResult.Move(1))
            }
        }
    }

    // Emits an incomplete-form failure unless the current step is enabled. From step 0 with a
    // ready view it moves to step 1. From step 1 with a ready view and step 0 not enabled it moves
    // back to 0. Every other enabled case submits.
    private fun handleButtonEvent(it: Any) : Observable<CompleteRegistrationResult> {

        val source = Observable
                .just<CompleteRegistrationResult>(CompleteRegistrationResult.Failure(R.string.reg_incomplete_form_toast))

        return when {
            view.isStepEnabled(view.stepCount) -> {

                // Move between the first two steps before submitting the registration
                when {
                    view.stepCount == 0
                            && view.isReady -> {
                            Observable.just(CompleteRegistrationResult.Move(1))
                    }

                    view.stepCount == 1
                            && view.isReady
                            && !view.isStepEnabled(0) -> {
                            Observable.just(CompleteRegistrationResult.Move(0))
                        }

                    else -> {
                        completeRegistration()
                    }
                }
            }
            else -> source
        }
    }

    override fun observeRegistration() : Observable<CompleteRegistrationResult> {
        // flatMap does not cancel earlier submissions, so results from overlapping events are
        // merged in the order they finish.
        return view.events.flatMap { handleButtonEvent(it) }
    }

    private fun toFailureResult(e: retrofit2.HttpException): CompleteRegistrationResult {
        // An absent error body is read as an empty string. Status 406 passes the raw body on, 422
        // parses it into a ValidationErrorMap, and any other code gives the generic error string.
        val body = e.response()?.errorBody()?.string() ?: ""
        return when (e.code()) {
            406 -> CompleteRegistrationResult.TokenAuthFailure(body)
            422 -> CompleteRegistrationResult.ValidationFailure(ValidationErrorMap.fromString(body))
            else -> CompleteRegistrationResult.Failure(R.string.reg_generic_error)
        }
    }

    private fun handleError(prefix: String, e: Throwable) : CompleteRegistrationResult {
        Logger.error(e,"$prefix: ${e.message}")
        // Only an HttpException is mapped by status code; any other throwable gives the generic
        // error string.
        return when (e) {
            is retrofit2.HttpException -> toFailureResult(e)
            else -> CompleteRegistrationResult.Failure(R.string.reg_generic_error)
        }
    }


    private fun invitationFailure(e: Throwable) : InvitationResult {
        return InvitationResult.failure(e.message)
    }

    private fun toInvitationResult(invitation: Invitation) : InvitationResult {

        val attributes = OwnerAttributes(invitation.firstName,
                                        invitation.lastName,
                                        invitation.zipcode,
                                        invitation.gender,
                                        invitation.dob)

        return InvitationResult.invitationSuccess(attributes,
                invitation.tos, invitation.passwordPolicy, invitation.termsAndAgreements)
    }

    override fun observeInvitation() : Observable<InvitationResult> {
        return invitationResults.subscribeIoObserveMain()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        // The session's auth event is set to idle at creation only when biometrics are enabled.
        if (session.isBiometricEnabled) {
            session.setAuthEvent(DebugEvent.DebugEventIdle)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycleOwner = null
        job.cancel()
    }

    override fun validateTerms(agreements: TermsAndAgreements?): Boolean {
        // termsAndAgreementsEnabled is nullable, so only an explicit true skips the text checks;
        // otherwise all seven texts must be non-empty, and null agreements fail.
        return agreements != null && (agreements.termsAndAgreementsEnabled == true ||
                (agreements.programName.isNotNullOrEmpty()
                        && agreements.customerName.isNotNullOrEmpty()
                        && agreements.patientFinancialResponsibility.isNotNullOrEmpty()
                        && agreements.informedConsent.isNotNullOrEmpty()
                        && agreements.noticeOfPrivacyPractices.isNotNullOrEmpty()
                        && agreements.termsOfService.isNotNullOrEmpty()
                        &&  agreements.privacyPolicy.isNotNullOrEmpty()))
    }

    // Reports the fetch outcome only through invitationResults; errors are emitted as failure
    // results rather than thrown.
    suspend fun acceptInvitationSuspend(token: InvitationToken) {
        when (val result = api.fetchInvitation(token.invitationToken)) {
            is ApiResult.Success -> {
                Logger.info("Successfully accepted invitation token: ${result.data}")
                invitationResults.onNext(toInvitationResult(result.data))
            }

            is ApiResult.Error -> {
                Logger.error(result.throwable, "Failed to accept invitation token")
                invitationResults.onNext(invitationFailure(result.throwable))
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start(){
        launch {
            // A missing token becomes an empty one, so a blank value resets the view instead of
            // calling the API.
            invitationToken = view.invitationToken ?: InvitationToken()

            if (!invitationToken.invitationToken.isBlank()) {
                acceptInvitationSuspend(invitationToken)
            }
            else {
                view.reset()
            }
        }
    }
}

/*
 * Drives a pager of registration steps, built once the presenter reports the invitation: terms,
 * then password. The terms page is dropped when validateTerms rejects the invitation's terms. The
 * presenter reads this host's properties (token, terms request, owner attributes, password
 * request) and listens to events, which emit each time a step reports done while not loading. Its
 * results move the pager, show errors, or on success restart the app at MainActivity in a new
 * task.
 */
package com.welnevan.android.registration.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ext.disposeAll
import app.registration.RegistrationPresenter
import app.terms.setupLegalText
import app.ui.binding.RegistrationBinding
import com.welnevan.android.main.view.MainActivity
import com.welnevan.android.registration.model.CompleteRegistrationResult
import com.welnevan.android.registration.model.InvitationResult
import com.welnevan.android.registration.model.InvitationToken
import com.welnevan.android.registration.model.OwnerAttributes
import com.welnevan.android.registration.model.SetPasswordRequest
import com.welnevan.android.registration.model.TermsAndAgreementsRequest
import com.welnevan.android.registration.presenter.RegistrationPresenterImp
import com.welnevan.mpc.android.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import registration.RegistrationHost
import registration.StepPagerAdapter
import registration.Validatable

/**
 * Registration from the invitation e-mail's link (…/invitation/accept?invitation_token=…): the
 * terms step (when the program has agreements), then the password step. Registering signs the
 * user in; the app then starts over at the passcode.
 */
class RegistrationActivity : AppCompatActivity(), RegistrationHost {
    private lateinit var binding: RegistrationBinding
    private lateinit var presenter: RegistrationPresenter
    private lateinit var steps: StepPagerAdapter
    private val subscriptions = ArrayList<Disposable>()
    /**
     * Emits Unit through events; as a PublishSubject it drops any tap made before the presenter
     * subscribes.
     */
    private val stepDone = PublishSubject.create<Any>()
    private var invitation: InvitationResult? = null
    private var termsStep: TermsAndAgreementsFragment? = null
    /**
     * Set through setLoading and cleared on every registration result; while it is true, step taps
     * are ignored.
     */
    private var loading = false

    /**
     * Filled in from outside this class; isReady needs it.
     */
    override var setPasswordRequest: SetPasswordRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegistrationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        steps = StepPagerAdapter(supportFragmentManager, lifecycle)
        // Swiping is off; pages change here only when a Move result sets currentItem.
        binding.regPager.isUserInputEnabled = false
        presenter = RegistrationPresenterImp(this, lifecycle)
        subscriptions.add(presenter.observeInvitation().subscribe { onInvitation(it) })
        subscriptions.add(presenter.observeRegistration().subscribe { onRegistration(it) })
        setupLegalText(binding.termsOfService)
        binding.alreadyHaveAccount.setOnClickListener { leave() }
    }

    override fun onDestroy() {
        disposeAll(subscriptions)
        super.onDestroy()
    }

    private fun onInvitation(result: InvitationResult) {
        // A failed invitation leaves even if pages were already built.
        if (!result.invitationSuccess) {
            Toast.makeText(this, R.string.reg_invitation_invalid, Toast.LENGTH_LONG).show()
            leave()
            return
        }
        // Only the first successful invitation builds pages; later ones are ignored.
        if (invitation != null) return
        invitation = result
        termsStep = TermsAndAgreementsFragment().also { it.terms = result.termsAndAgreements }
        // Terms go in at index 0 and password at index 1. When the terms are not valid, the terms
        // page is removed, password becomes index 0 and termsStep is null.
        steps.addFragment(termsStep!!)
        steps.addFragment(RegistrationPasswordFragment().also { it.policy = result.passPolicy })
        if (!presenter.validateTerms(result.termsAndAgreements)) {
            steps.removeFirstFragment()
            termsStep = null
        }
        // The adapter is attached only after the page list is final.
        binding.regPager.adapter = steps
    }

    private fun onRegistration(result: CompleteRegistrationResult) {
        setLoading(false)
        when (result) {
            is CompleteRegistrationResult.Success -> {
                // NEW_TASK with CLEAR_TASK removes this task's screens, so Back from MainActivity
                // does not return here.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
            is CompleteRegistrationResult.Move -> binding.regPager.currentItem = result.toPage
            is CompleteRegistrationResult.Failure -> toast(getString(result.message))
            is CompleteRegistrationResult.TokenAuthFailure -> toast(getString(R.string.reg_invitation_invalid))
            is CompleteRegistrationResult.ValidationFailure ->
                toast(result.map.getError().ifEmpty { getString(R.string.reg_generic_error) })
        }
    }

    // a step's button: the presenter decides where it leads
    fun onStepDone() {
        if (!loading) stepDone.onNext(Unit)
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    // back to the app's start (sign-in), or to the screen below when there is one
    private fun leave() {
        // When this is the task's root, MainActivity is started so that finishing does not close
        // the app; otherwise finish reveals the screen below.
        if (isTaskRoot) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // the page shown
    override val stepCount: Int
        get() = binding.regPager.currentItem

    /**
     * False when the index is past the last page or the page is not Validatable. With the terms
     * page dropped there is one page, so isStepEnabled(1) is false.
     */
    override fun isStepEnabled(int: Int): Boolean =
        (steps.takeIf { it.itemCount > int }?.getFragment(int) as? Validatable)?.isValid ?: false

    override val termsRequest: TermsAndAgreementsRequest?
        get() = termsStep?.request

    override val ownerAttributes: OwnerAttributes?
        get() = invitation?.ownerAttributes

    /**
     * Read from the invitation_token query parameter of the launching Uri; null when there is no
     * Uri or no such parameter.
     */
    override val invitationToken: InvitationToken?
        get() = intent.data?.getQueryParameter("invitation_token")?.let { InvitationToken(it) }

    /**
     * Both the password request and the terms page's request must be present.
     */
    override val isReady: Boolean
        get() = setPasswordRequest != null && termsRequest != null

    // no invitation to register with
    override fun reset() {
        toast(getString(R.string.reg_no_invitation))
        leave()
    }

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override val events: Observable<Any>
        get() = stepDone
}

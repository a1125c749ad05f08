/*
 * Collects a new password and its confirmation for registration. Save taps are pushed into clicks
 * and exposed through observeEnabled. A presenter is built on each view creation with this
 * fragment and the view lifecycle, and it emits SetPasswordRequest values. Each emitted request is
 * kept, which makes isValid true, and is passed to the hosting RegistrationActivity before that
 * activity is told the step is done. submit drops the kept request and clears the mismatch error,
 * so isValid stays false until the next emission.
 */
package com.welnevan.android.registration.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.binding.RegistrationPasswordBinding
import com.welnevan.android.registration.model.SetPasswordRequest
import com.welnevan.android.registration.presenter.RegistrationPasswordPresenterImp
import com.welnevan.mpc.android.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import registration.RegistrationStep

/**
 * Registration step: the new password twice. The presenter hands on a request only for a valid,
 * matching pair; the registration screen takes it from there.
 */
class RegistrationPasswordFragment : Fragment(), RegistrationStep {
    /**
     * Must be set before onViewCreated to take effect; null or empty leaves the layout's own
     * requirements text in place.
     */
    var policy: String? = null
    private var binding: RegistrationPasswordBinding? = null
    private var request: SetPasswordRequest? = null
    private var requests: Disposable? = null
    private val clicks = PublishSubject.create<Boolean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RegistrationPasswordBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        policy?.takeIf { it.isNotEmpty() }?.let { view.findViewById<TextView>(R.id.create_password_requirements).text = it }
        // A PublishSubject replays nothing, so only subscribers present at the moment of a tap see
        // it.
        binding?.savePasswordButton?.setOnClickListener { clicks.onNext(true) }
        val presenter = RegistrationPasswordPresenterImp(this, viewLifecycleOwner.lifecycle)
        // Disposed in onDestroyView, so a recreated view does not leave an earlier handler running
        // beside the new one.
        requests = presenter.observeRequests().subscribe {
            request = it
            (activity as? RegistrationActivity)?.run {
                setPasswordRequest = it
                onStepDone()
            }
        }
    }

    override fun onDestroyView() {
        requests?.dispose()
        binding = null
        super.onDestroyView()
    }

    override val description: String?
        get() = binding?.passwordInput?.text?.toString()

    override val label: String?
        get() = binding?.confirmPasswordInput?.text?.toString()

    // set by the presenter: true when the two passwords differ
    override var enabled: Boolean
        get() = binding?.confirmPasswordLayout?.error != null
        set(value) {
            binding?.confirmPasswordLayout?.error = if (value) getString(R.string.reg_password_mismatch) else null
        }

    // the save button's taps
    override fun observeEnabled(): Observable<Boolean> = clicks

    // a new try: the last request and mismatch no longer hold
    override fun submit() {
        request = null
        enabled = false
    }

    override val isValid: Boolean
        get() = request != null
}

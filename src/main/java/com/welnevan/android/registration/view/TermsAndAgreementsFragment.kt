/*
 * Shows one agreement box for each non-empty agreement text, plus an optional text-message box,
 * and reports whether the step can finish. onViewCreated pairs the five agreement boxes, in order,
 * with the five texts of terms. isValid asks the presenter whether every visible agreement box is
 * checked. The register button only tells the hosting RegistrationActivity the step is done.
 * request is null while terms is null.
 */
package com.welnevan.android.registration.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.TermsAndAgreementsBinding
import com.welnevan.android.registration.model.TermsAndAgreements
import com.welnevan.android.registration.model.TermsAndAgreementsRequest
import com.welnevan.android.registration.presenter.RegistrationTermsAndAgreementsPresenterImp
import com.welnevan.mpc.android.R
import registration.CheckableStep
import registration.CheckboxHolder

/**
 * Registration step: one box per agreement the program has text for (all to be ticked), and the
 * optional text-message box.
 */
class TermsAndAgreementsFragment : Fragment(), CheckableStep {
    var terms: TermsAndAgreements? = null
    private var binding: TermsAndAgreementsBinding? = null
    private val presenter = RegistrationTermsAndAgreementsPresenterImp(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TermsAndAgreementsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        // With no terms set, a default TermsAndAgreements is used, so its default texts decide
        // which boxes show.
        val terms = terms ?: TermsAndAgreements()
        val texts = listOf(terms.termsOfService, terms.privacyPolicy, terms.informedConsent,
            terms.noticeOfPrivacyPractices, terms.patientFinancialResponsibility)
        // zip stops at the shorter list; both lists have five entries, so box n shows the n-th
        // text.
        agreements(binding).zip(texts).forEach { (box, text) ->
            box.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            box.termsLink?.text = text
        }
        // Box six stays as the layout left it unless the flag is exactly true; null counts as off.
        if (terms.enableTextMessageMarketingAgreement == true) {
            binding.termsCheckBox6.visibility = View.VISIBLE
            binding.termsCheckBox6.termsLink?.setText(R.string.reg_terms_marketing)
        }
        binding.registerButton.setOnClickListener { (activity as? RegistrationActivity)?.onStepDone() }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun agreements(binding: TermsAndAgreementsBinding) = listOf(binding.termsCheckBox1, binding.termsCheckBox2,
        binding.termsCheckBox3, binding.termsCheckBox4, binding.termsCheckBox5)

    val request: TermsAndAgreementsRequest?
        get() = terms?.let { presenter.toRequest(it) }

    override val isValid: Boolean
        get() = binding?.let { b -> presenter.allChecked(agreements(b).filter { it.visibility == View.VISIBLE }.map { it.checkbox }) } ?: false

    // the text-message box
    override fun getCheckboxHolder(): CheckboxHolder = binding!!.termsCheckBox6
}

/*
 * Turns the answers of a terms-and-agreements step into a request and checks a list of checkboxes.
 * toRequest asks the view's isValid first, and only then reads each agreement field and the view's
 * master checkbox. allChecked is a separate all-of test.
 */
package com.welnevan.android.registration.presenter

import android.widget.CheckBox
import com.welnevan.android.registration.model.TermsAndAgreements
import com.welnevan.android.registration.model.TermsAndAgreementsRequest
import registration.CheckableStep
import app.registration.TermsAgreementsView

class RegistrationTermsAndAgreementsPresenterImp(private val mvpView: CheckableStep) : TermsAgreementsView {
    override fun toRequest(response: TermsAndAgreements): TermsAndAgreementsRequest? {
        // When the step is invalid, no answer field is read and the no-argument request is
        // returned.
        return if (mvpView.isValid) {
            val isTermsOfServiceChecked = toBoolean(response.termsOfService)
            val isPrivacyPolicyChecked = toBoolean(response.privacyPolicy)
            val isInformedConsentChecked = toBoolean(response.informedConsent)
            val isNoticeOfPrivacyPracticesChecked = toBoolean(response.noticeOfPrivacyPractices)
            val isPatientFinancialResponsibilityChecked =
                toBoolean(response.patientFinancialResponsibility)
            // Null when the view has no checkbox holder or the holder has no checkbox.
            val isAllCheckboxesChecked = mvpView.getCheckboxHolder()?.checkbox?.isChecked
            TermsAndAgreementsRequest(
                isTermsOfServiceChecked,
                isPrivacyPolicyChecked,
                isInformedConsentChecked,
                isNoticeOfPrivacyPracticesChecked,
                isPatientFinancialResponsibilityChecked,
                isAllCheckboxesChecked
            )
        } else {
            TermsAndAgreementsRequest()
        }
    }

    override fun allChecked(checkboxesList: List<CheckBox?>): Boolean {
        // An empty list counts as not all checked.
        if (checkboxesList.isEmpty()) {
            return false
        }
        for (checkBoxes in checkboxesList) {
            if (checkBoxes == null || !checkBoxes.isChecked) {
                return false
            }
        }
        return true
    }

    private fun toBoolean(context: String?): Boolean? {
        // Any non-empty string maps to true, while null or "" maps to null, so the result is never
        // false.
        return if (context == null || context.isEmpty()) {
            null
        } else {
            true
        }
    }
}

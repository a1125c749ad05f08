/*
 * Declares a lifecycle-observing view that gives a Boolean verdict on a list of nullable
 * checkboxes and maps terms to an optional request.
 */
package app.registration

import android.widget.CheckBox
import androidx.lifecycle.LifecycleObserver
import com.welnevan.android.registration.model.TermsAndAgreements
import com.welnevan.android.registration.model.TermsAndAgreementsRequest

interface TermsAgreementsView : LifecycleObserver {

    fun allChecked(checkboxes: List<CheckBox?>): Boolean
    fun toRequest(terms: TermsAndAgreements): TermsAndAgreementsRequest?
}

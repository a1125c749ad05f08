/*
 * Declares a presenter that is also a lifecycle observer and coroutine scope. It exposes
 * invitation and registration results as RxJava streams and gives a Boolean verdict on possibly
 * null terms.
 */
package app.registration

import androidx.lifecycle.LifecycleObserver
import com.welnevan.android.registration.model.CompleteRegistrationResult
import com.welnevan.android.registration.model.InvitationResult
import com.welnevan.android.registration.model.TermsAndAgreements
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

interface RegistrationPresenter : LifecycleObserver, CoroutineScope {

    fun observeInvitation(): Observable<InvitationResult>
    fun validateTerms(terms: TermsAndAgreements?): Boolean
    fun observeRegistration(): Observable<CompleteRegistrationResult>
}

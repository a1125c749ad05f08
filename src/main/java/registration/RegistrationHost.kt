/*
 * Defines what a registration flow's host offers its steps: shared request and owner data,
 * per-step enabling, readiness, reset, a loading switch and an event stream.
 */
package registration

import com.welnevan.android.registration.model.InvitationToken
import com.welnevan.android.registration.model.OwnerAttributes
import com.welnevan.android.registration.model.SetPasswordRequest
import com.welnevan.android.registration.model.TermsAndAgreementsRequest
import io.reactivex.Observable

interface RegistrationHost {
    // Data objects
    val stepCount: Int
    fun isStepEnabled(int: Int): Boolean
    val termsRequest: TermsAndAgreementsRequest?
    val ownerAttributes: OwnerAttributes?
    val setPasswordRequest: SetPasswordRequest?
    val invitationToken: InvitationToken?
    val isReady: Boolean     // Is ready for registration
    fun reset()

    fun setLoading(loading:Boolean)
    /**
     * Events are typed as Any, so each subscriber must check an item's type itself.
     */
    val events: Observable<Any>
}

package resendpresenters

import androidx.lifecycle.LifecycleObserver
import com.welnevan.android.resend.model.ResendInvitationRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Sends a new invitation e-mail; the returned Job is the request.
 */
interface ResendInvitationPresenter : LifecycleObserver, CoroutineScope {
    fun resendInvitation(request: ResendInvitationRequest): Job
}

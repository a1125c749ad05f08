package presenters

import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import viewevents.SubscriberVerificationViewEvent

/**
 * Checks a subscriber (insurance member) id and reports the outcome as view events.
 */
interface SubscriberVerificationPresenter : LifecycleEventObserver, CoroutineScope {
    val events: Observable<SubscriberVerificationViewEvent>

    fun checkBenefits(subscriberId: String)
}

/*
 * A closed set of events for a subscriber check; because the class is sealed, a when over it must
 * cover all eight cases. The objects carry no data and are single instances, while each data class
 * carries one value compared by equality.
 */
package viewevents

/**
 * What the insurance verification screen shows while an id is checked.
 */
sealed class SubscriberVerificationViewEvent {
    data class ShowMessage(val resId: Int) : SubscriberVerificationViewEvent()
    object Loading : SubscriberVerificationViewEvent()
    data class SetLoading(val loading: Boolean) : SubscriberVerificationViewEvent()
    data class SetVerified(val verified: Boolean) : SubscriberVerificationViewEvent()
    object Completed : SubscriberVerificationViewEvent()
    data class ShowError(val message: String) : SubscriberVerificationViewEvent()
    data class Success(val subscriberId: String) : SubscriberVerificationViewEvent()
    object Failed : SubscriberVerificationViewEvent()
}

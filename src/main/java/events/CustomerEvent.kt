package events

import com.welnevan.androidsdk.settings.model.Customer

sealed class CustomerEvent {
    data class Loaded(val customer: Customer) : CustomerEvent()
}

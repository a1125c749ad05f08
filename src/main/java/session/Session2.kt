package session

import androidx.lifecycle.m_2
import app.events.AppAction
import app.events.ChatState
import app.events.MessagingEvent
import app.events.ProfileState
import app.events.StreamUpdate
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.Encounter
import com.welnevan.androidsdk.data.PayorPlan
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.settings.model.Customer
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.shared.data.UserProfile
import io.reactivex.Observable
import store.DataStore

/**
 * Shared session state and event streams used across messaging, profile and registration.
 */
interface Session2: m_2 {
    // Properties
    val unreadIds: List<String>?
    fun getHost(): String
    fun getEnvironment(): String
    fun getClientId(): String
    fun getAppName(): String
    fun getAccountId(): String

    fun getSdkId(): String
    fun getDataStore(): DataStore

    fun getBaseUrl(): String

    // Event subject streams
    fun observeNotifications(): Observable<ProfileState>
    fun observeActions(): Observable<AppAction>

    fun postNotification(state: ProfileState)
    fun dispatchAction(action: AppAction)

    fun setCustomer(customer: Customer)

    /**
     * Plan, dependent and customer are exposed as non-null, so callers read them without checks.
     */
    val payor_plan: PayorPlan
    val dependent: Dependent
    val customer: Customer

    val profile_saved: Observable<SaveProfileResult>
    /**
     * Active encounter and stream are mutable session state, replaced as the conversation changes.
     */
    var encounter_id: String
    val messages: MessageList
    fun setUser_id(value: String)

    var stream: Stream

    fun setEncounter(value: Encounter?)

    fun set_state(value: ChatState)
    fun getState(): Observable<ChatState>

    fun observeEvents(): Observable<CirrusEvents>
    fun postEvent(event: CirrusEvents)

    fun getSelectedId(): String
    /**
     * Accepts null to clear the selection although the getter returns a non-null String.
     */
    fun setSelectedId(id: String?)

    fun markMessageRead(id:String)
    fun setActiveStream(stream: Stream)
    fun setOnline(value: Boolean)

    /**
     * The status flag defaults to false when not passed.
     */
    fun setUserProfile(profile: UserProfile, status: Boolean? = false)
    fun isFeatureFlagEnable() : Boolean?
    fun getCurrentUser(): UserProfile
    fun getCount(): Int?
    fun isOnline(): Boolean
    fun getApiKey(): String
    fun onProfileSaved(result: SaveProfileResult)

    fun dispatchStreamEvent(event: MessagingEvent)
    fun observeStreamEvents(): Observable<MessagingEvent>
    fun observeStreamData(): Observable<StreamUpdate>

    fun setSessionKey(value: String)
    fun postStreamData(model: StreamUpdate)

}

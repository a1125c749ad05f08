/*
 * Holds one process-wide SDK session: the signed-in UserProfile, the customer, the active stream
 * and dependent, URLs and tokens. Changes are published through RxJava subjects, which callers
 * read via the observe and get methods. dispatchAction routes each command to socket, repository
 * or certificate-pinning work and then re-emits it to action observers. Stream and encounter
 * updates are first written into the objects held by currentUser and its dependents, and only then
 * published, so the profile graph and the event stream agree. Coroutine work runs in a scope bound
 * to one shared Job.
 */
package com.welnevan.androidsdk.session

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.events.AppAction as Action
import events.CustomerEvent
import app.events.MessagingEvent
import app.events.ProfileState
import app.events.ChatState as State
import app.events.StreamUpdate
import app.ext.buildCertificatePinner as buildCertificatePinnerWithDefaults
import app.ext.networkEnabled
import app.ext.getUserDisplayFirstName
import app.ext.subscribeIoObserveMain
import app.ext.toPlanPairs
import app.messaging.ApiClient
import app.messaging.SessionRepository
import app.websocket.StreamSubscribeMessage
import app.websocket.TypingMessage
import app.websocket.WebSocketClient
import app.websocket.WebSocketEventListener
import com.welnevan.androidsdk.CirrusDataEvents
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.Encounter
import com.welnevan.androidsdk.data.PayorPlan
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.settings.model.Customer
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.shared.certpinning.CertPinningHandler
import com.welnevan.androidsdk.shared.data.AnalyticsEvent
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import logging.Logger
import session.MessageList
import session.Session2
import session.UserAgentProvider
import storage.DataStore

/**
 * As a Kotlin object it is built once, on first access, with property initializers run top to
 * bottom before the init block, so the init block must stay below every field it touches.
 */
internal object SdkSession : Session2, CoroutineScope {

    private var currentUser: UserProfile? = null
    override fun getCurrentUser(): UserProfile? = currentUser
    private var customer: Customer? = null

    private var baseUrl: String? = null

    private var recoveryToken: String? = null

    private var pendingUrl: String? = null
    private var authToken: String? = null
    /**
     * Starts as an empty string rather than null, so getSdkId returns "" until setSdkId is called.
     */
    private var clientId: String? = ""
    /**
     * Starts as an empty string, so getHost returns "" until setDeviceNameValue is called.
     */
    private var deviceName: String? = ""
    private var isStarted = false
    private var activeStream: Stream? = null
    private var activeDependent: Dependent? = null
    private var pushToken: String? = null
    private var refreshToken: String? = null

    private val job = Job()
    /**
     * Work started with launch runs on Dispatchers.Default as a child of job, so cancelling job or
     * its children stops it.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    private val streamManager = MessageList()
    /**
     * A var because disconnect swaps in a fresh SessionTokenManager once all push devices are
     * deleted; getAccountId always reads whichever instance is current.
     */
    private var session: SessionTokenManager = SessionTokenManager()
    private val streamRepository = UserAgentProvider(this)

    /**
     * The three lazy holders build their objects on the first call to their getter, not when the
     * object is created.
     */
    private val dataServiceHolder = lazy { SessionRepository() }
    private val interactorHolder = lazy { WelneVanCoroutineServiceInteractor() }
    private val certHandlerHolder = lazy { CertPinningHandler(session = this) }

    private val sessionManager = DataStore(this)

    /**
     * PublishSubjects deliver only to current subscribers, while the BehaviorSubjects below also
     * replay their latest value to each new subscriber.
     */
    private val streamDataEventsObservable: PublishSubject<MessagingEvent> = PublishSubject.create()
    private val userEventsSubject: BehaviorSubject<ProfileState> = BehaviorSubject.create()
    private val customerSubject: BehaviorSubject<CustomerEvent> = BehaviorSubject.create()
    private val sdkEventsSubject: PublishSubject<StreamUpdate> = PublishSubject.create()
    private val cirrusEventsSubject = BehaviorSubject.create<CirrusEvents>()
    private val cirrusDataEventsSubject = BehaviorSubject.create<CirrusDataEvents>()
    private val actionSubject: PublishSubject<Action> = PublishSubject.create()
    private val stateSubject = BehaviorSubject.create<State>()
    private var saveProfileSubject: PublishSubject<SaveProfileResult> = PublishSubject.create()
    private var credentialIdSubject: PublishSubject<String> = PublishSubject.create()
    private var analyticsIdSubject: PublishSubject<String> = PublishSubject.create()

    private val streamCoordinator: WebSocketClient = WebSocketClient(this).also {
        it.setListener(
            WebSocketEventListener(
                events = it.events,
                session = this
            )
        )
    }

    init {
        // Runs after sessionManager and streamCoordinator are assigned above; moving this block
        // higher would touch uninitialized fields.
        getDataStore().load()
        streamCoordinator.observeSession()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        // Unlike clearAll, this cancels the Job itself, so any later launch in this scope starts
        // already cancelled and sendAnalyticsEvent stops doing work.
        job.cancel()
        getCertPinningHandler().destroy()
    }

    override fun getStreamData(): MessageList = streamManager

    override fun isActive(): Boolean = isStarted

    override fun setOnline(online: Boolean) {
        isStarted = online
    }

    override fun getState() =
        stateSubject.subscribeIoObserveMain()

    /**
     * Returns true whenever agreeToMarketingPush is set at all, whatever its value, and false when
     * it or the user is null.
     */
    override fun getFlag(): Boolean? = currentUser?.agreeToMarketingPush != null

    override fun getApiKey(): String? = authToken

    fun setAuthToken(token: String?) {
        authToken = token
    }

    /**
     * Reads the current user's id, not the authToken field that setAuthToken writes; that field is
     * returned by getApiKey.
     */
    override fun getAuthToken(): String? = currentUser?.id

    fun getPushTokenValue(): String? = pushToken

    override fun getAppName(): String? = baseUrl

    override fun getAccountId(): String? = session.getJwt()

    override fun getCustomer(): Customer? = customer

    override fun setCustomer(customer: Customer) {
        this.customer = customer
        customerSubject.onNext(CustomerEvent.Loaded(customer))
    }

    override fun getPayorPlan(): PayorPlan? {
        // Yields the first plan of the list, so plans [p1, p2] give p1; a null user or a null or
        // empty list gives null.
        return if (currentUser != null && !currentUser?.payorPlans.isNullOrEmpty()) {
            currentUser?.payorPlans?.get(0)
        } else {
            null
        }
    }

    override fun getCount(): Int? = activeStream?.plan?.id

    override fun getEnvironment(): String = streamRepository.userAgent
    override fun observeEvents(): Observable<CirrusEvents> = cirrusEventsSubject.subscribeIoObserveMain()
    override fun postEvent(event: CirrusEvents) = cirrusEventsSubject.onNext(event)

    override fun getHost(): String? = deviceName
    override fun observeStreamData(): Observable<StreamUpdate> = sdkEventsSubject.subscribeIoObserveMain()

    override fun getSdkId(): String? = clientId
    override fun setSdkId(sdkId: String?) {
        clientId = sdkId
    }

    override fun postStreamData(event: StreamUpdate) {
        sdkEventsSubject.onNext(event)
    }

    override fun getStream(): Stream? = activeStream

    /**
     * A null URL is ignored and the previous one is kept. The socket gets the URL with "/v2"
     * appended, so "base" becomes "base/v2". The same URL is stored unchanged as baseUrl.
     */
    override fun setWebsocketRootUrl(websocketRootUrl: String?) {
        if (websocketRootUrl != null) {
            streamCoordinator.setUrl("$websocketRootUrl/v2")
            baseUrl = websocketRootUrl
        }
    }

    /**
     * Returns the active stream's id; setUserProfile and dispatchStreamEvent compare stream ids
     * against this value.
     */
    override fun getBaseUrl() = activeStream?.id


    override fun postNotification(event: ProfileState) =
        userEventsSubject.onNext(event)

    override fun observeNotifications(): Observable<ProfileState> =
        userEventsSubject.subscribeIoObserveMain()

    /**
     * Only stores the argument as pushToken, which getPushTokenValue returns; no message state is
     * touched.
     */
    override fun markMessageRead(token: String?) {
        pushToken = token
    }

    override fun setSelectedId(selectedId: String?) {
        refreshToken = selectedId
    }

    fun getRefreshToken() = refreshToken
    fun getRecoveryToken() = recoveryToken
    fun postDataEvent(event: CirrusDataEvents) =
        cirrusDataEventsSubject.onNext(event)

    fun getDataEvents(): Observable<CirrusDataEvents> =
        cirrusDataEventsSubject.subscribeIoObserveMain()

    fun getRepository(): SessionRepository {
        return dataServiceHolder.value
    }

    override fun getDataStore(): DataStore {
        return sessionManager
    }


    override fun getDependent(): Dependent? {
        return activeDependent
    }

    fun setRecoveryToken(token: String?) {
        // A push device is registered here only when a user already exists; if the token arrives
        // first, setUserProfile registers it when the first profile lands. The token is stored in
        // every case, null included.
        if (!token.isNullOrBlank() && getCurrentUser() != null) {
            getRepository().registerPushDevice(token)
        }
        recoveryToken = token
    }

    fun getAnalyticsIds(): Observable<String> = analyticsIdSubject.subscribeIoObserveMain()

    fun getCredentialIds(): Observable<String> = credentialIdSubject.subscribeIoObserveMain()

    fun setDeviceNameValue(name: String?) {
        deviceName = name
    }

    override fun setApiRootUrl(apiRootUrl: String?) {
        pendingUrl = apiRootUrl
        // pendingUrl keeps the raw value, even null or blank, but ApiClient only picks up
        // non-blank values. handleLogout later tests pendingUrl with isNotEmpty, so a value of
        // spaces counts as set there.
        if (!apiRootUrl.isNullOrBlank()) {
            ApiClient.apiRootUrl = apiRootUrl
        }
    }

    override fun observeStreamEvents(): Observable<MessagingEvent> {
        // Each call builds a new merged Observable of locally posted events plus updates from the
        // message list.
        val compoundSubject = streamDataEventsObservable.mergeWith(getStreamData().observeUpdates())
        return compoundSubject.subscribeIoObserveMain()
    }

    fun getCertPinningHandler(): CertPinningHandler {
        return certHandlerHolder.value
    }

    fun setCurrentUser(newUser: UserProfile?) {
        currentUser = newUser
        // A null user, or null ids, emits nothing. These are PublishSubjects, so subscribers that
        // arrive later never see the ids.
        newUser?.credentialId?.let { credentialIdSubject.onNext(it) }
        newUser?.analyticsTrackerId?.let { analyticsIdSubject.onNext(it) }
    }

    override fun getClientId(): String {
        // Picks the active dependent's first name, then the user's display first name, and falls
        // back to "" when there is neither.
        return activeDependent?.firstName ?:
        currentUser?.getUserDisplayFirstName() ?: ""
    }

    private fun clearAll() {
        getDataStore().clear()
        streamCoordinator.disposeSubscriptions()
        getCertPinningHandler().cancelJob()
        // This cancels the running children of the shared Job. The Job itself stays active, so
        // later launches such as analytics dispatch still run after Back.
        job.cancelChildren()
    }

    private fun fetchRecoveryCert() {
        // Skipped entirely when the network is off; nothing is retried later from here.
        if (networkEnabled) {
            Logger.info("Fetching recovery cert...")
            getCertPinningHandler().downloadRecoveryCertificateForSdkSession()
        }
    }

    private fun handleLogout(profileDeleted: Boolean?) {
        // With neither a recovery token nor a user there is nothing on the server to undo, so only
        // local state is reset.
        if (getRecoveryToken() == null && getCurrentUser() == null) {
            logoutLocal()
        } else {
            postEvent(CirrusEvents.LOGGED_OUT)
            // Device cleanup on the server runs only when an API root URL was set and
            // profileDeleted is exactly false; true or null take the session.reset path instead.
            if (getPendingUrl()?.isNotEmpty() == true && profileDeleted == false) {
                // The token is read into a local before setRecoveryToken(null) below clears it,
                // because deletePushDevice may finish later and disconnect runs in its callback.
                val deviceId = getRecoveryToken()
                if (!deviceId.isNullOrBlank()) {
                    getRepository().deletePushDevice(
                        token = deviceId,
                        callback = { disconnect() })
                } else {
                    disconnect()
                }
            } else {
                session.reset()
            }
            getDataStore().clear()
            getStreamData().clearMessages()
            // Clearing with null never triggers a push registration, since a null token fails the
            // check in setRecoveryToken.
            setRecoveryToken(null)
            setCurrentUser(null)
        }
    }

    private fun logoutLocal() {
        session.reset()
        getDataStore().clear()
        getStreamData().clearMessages()
        postEvent(CirrusEvents.LOGGED_OUT)
    }

    private fun recreateService(recoveryCert: String) {
        Logger.info("Recreating retrofit service with recovery cert")
        // The recovery certificate fingerprint and this session go to the pinner builder, and
        // every later repository call goes through the rebuilt api.
        val pinner = buildCertificatePinnerWithDefaults(recoveryCert, this)
        getRepository()
            .api =
                ApiClient.createApi(pinner)
    }

    private fun sendAnalyticsEvent(event: AnalyticsEvent) {
        // The result is only logged; a failed event is not retried, and Back cancels any send
        // still in flight.
        launch {
            when (val result = getServiceInteractor().sendAnalyticsEvent(event)) {
                is ApiResult.Success -> Logger.info("Analytics event was successfully dispatched: $event")
                is ApiResult.Error -> Logger.warn(
                    "An error occurred while sending analytics event: $event\n${result.throwable}"
                )
            }
        }
    }

    override fun setUserProfile(newUser: UserProfile, authenticated: Boolean?) {
        // Captured before setCurrentUser, so push registration below happens only on the
        // transition from no user to a user.
        val previousUser = currentUser

        setCurrentUser(newUser)
        // The dependent survives only if one with the same id is in newUser.dependents; otherwise
        // it becomes null.
        activeDependent = newUser.dependents.find { it.id == activeDependent?.id }

        // Re-points activeStream to the new profile's object with the same id, so later field
        // writes land in the current graph; with no match the old object is kept.
        val activeStreams = newUser.streams.filter { it.id == getBaseUrl() }

        if (activeStreams.isNotEmpty()) {
            activeStream = activeStreams.last()
        }

        // Checked after the user's own streams, so a dependent's stream with the same id wins. For
        // example, id s1 found in both lists ends as the dependent's s1.
        val activeStreamDependents = newUser.dependents.flatMap { it.streams }.filter {
            it.id == getBaseUrl()
        }

        if (activeStreamDependents.isNotEmpty()) {
            activeStream = activeStreamDependents.last()
        }

        userEventsSubject.onNext(ProfileState.New(newUser))

        if (previousUser == null && !getRecoveryToken().isNullOrBlank()) {
            getRepository().registerPushDevice(this.getRecoveryToken()!!)
        }

        // Null and false both skip SUCCESS; only an explicit true reports a completed login.
        if (authenticated == true) {
            postEvent(CirrusEvents.SUCCESS)
        }
    }

    private fun fetchProfile(notifyClient: Boolean?) {
        getRepository().loadProfile(notifyClient)
    }

    override fun setStream(stream: Stream) {
        activeStream = stream
        setActiveStream(stream)
    }

    override fun setActiveStream(stream: Stream) {
        // Fields are copied into the first stream with the same id, so references held by the
        // profile see the update; the id write leaves the value unchanged, since the match was
        // made by id.
        currentUser?.streams?.find { it.id == stream.id }?.let {
            it.id = stream.id
            it.state = stream.state
            it.plan = stream.plan
            it.patient = stream.patient
            it.activeEncounter = stream.activeEncounter
            it.imageUploadsEnabled = stream.imageUploadsEnabled
            it.preEncounterAlert = stream.preEncounterAlert
            it.queueLength = stream.queueLength
            it.patientQueueStatus = stream.patientQueueStatus
        }

        // Searches the streams of all dependents, not only the active one, and updates just the
        // first match.
        currentUser?.dependents?.flatMap {
            it.streams
        }?.find { it.id == stream.id }?.let {
            it.id = stream.id
            it.state = stream.state
            it.plan = stream.plan
            it.patient = stream.patient
            it.activeEncounter = stream.activeEncounter
            it.imageUploadsEnabled = stream.imageUploadsEnabled
            it.preEncounterAlert = stream.preEncounterAlert
            it.queueLength = stream.queueLength
            it.patientQueueStatus = stream.patientQueueStatus
        }

        // Emitted even when neither search matched.
        streamDataEventsObservable.onNext(MessagingEvent.StreamUpdated(stream))
    }

    override fun setEncounter(encounter: Encounter) {
        // Streams whose activeEncounter is null never match, and only the first match in each list
        // is replaced.
        currentUser?.streams?.find { it.activeEncounter?.id == encounter.id }?.let {
            it.activeEncounter = encounter
        }

        currentUser?.dependents?.flatMap { it.streams }?.find {
            it.activeEncounter?.id == encounter.id
        }?.let {
            it.activeEncounter = encounter
        }

        streamDataEventsObservable.onNext(MessagingEvent.EncounterUpdated(encounter))
    }

    override fun setState(state: State) {
        // Emitted before activeDependent changes, so state subscribers may run before the
        // dependent switch is applied.
        stateSubject.onNext(state)
        if (state is State.SelectedUser) {
            // Selecting the main user clears the dependent; selecting anyone else makes that user
            // the active dependent.
            activeDependent = if (state.user.id == currentUser?.id) {
                null
            } else {
                state.user
            }

            if (getCurrentUser() != null) {
                // Re-posts the unchanged current user so profile observers redraw for the new
                // selection.
                postNotification(ProfileState.New(getCurrentUser()!!))
            }
        }
    }

    private fun sendStreamIds(streamIds: List<String>) {
        // An empty list is only logged and nothing goes over the socket.
        if (streamIds.isNotEmpty()) {
            val message = StreamSubscribeMessage(streamIds = streamIds)
            // The socket receives the message's toString form, so that output is the wire format.
            sendMessage(message = message.toString())
        } else {
            Logger.warn("stream IDs are empty!")
        }
    }

    @SuppressLint("CheckResult")
    private fun disconnect() {
        streamCoordinator.disconnect()
        // The session tokens are reset and replaced only in the callback, after the server has
        // deleted all push devices; the socket closes at once.
        getRepository().deleteAllPushDevices(
            callback = {
                session.reset()
                session = SessionTokenManager()
            })
    }

    private fun sendMessage(message: String) {
        streamCoordinator.send(event = message)
    }

    private fun pauseStream() {
        // Closes only the socket; unlike disconnect, push devices and session tokens are left
        // alone.
        streamCoordinator.disconnect()
    }

    private fun resumeTask() {
        streamCoordinator.connect()
    }

    private fun sendPair(userName: String, streamId: String) {
        val typingEvent = TypingMessage(
            name = userName,
            streamId = streamId
        )
        // Sent as the TypingMessage's toString form over the same socket.
        this.sendMessage(
            message = typingEvent.toString()
        )
    }

    override fun dispatchAction(action: Action) {
        // Objects such as Start are matched by equality, and data-carrying actions by type.
        when {
            action == Action.Start -> resumeTask()
            action == Action.Stop -> pauseStream()
            action == Action.Resume -> refreshStreams()
            // Pause maps to fetching the recovery certificate, and Resume maps to reloading the
            // customer.
            action == Action.Pause -> fetchRecoveryCert()
            action == Action.Back -> clearAll()
            action is Action.ReconnectWithRecoveryCertificate -> {
                recreateService(action.certSHA256Fingerprint)
            }
            action is Action.FetchProfile -> fetchProfile(action.notifyClient)
            action is Action.LogOut -> handleLogout(action.profileDeleted)
            action is Action.FetchActiveStream -> setSelectedStreamId(action.streamId)
            action is Action.Typing -> sendPair(
                action.name, action.channelId
            )
            action is Action.DependentLinked -> sendStreamIds(action.streamIds)
            action is Action.LoadChannel -> {
                // Only the user's own streams are searched, by plan externalId, so a dependent's
                // channel id finds nothing and no event is sent.
                val stream = getCurrentUser()?.streams?.find {
                    it.plan?.externalId == action.channelId
                }

                if (stream != null) {
                    setSelectedStreamId(stream.id)
                    val event = MessagingEvent.StreamChanged(stream.id)
                    dispatchStreamEvent(event)
                }
                // Channel loads are not passed on to action observers
                return
            }
            action is Action.SendAnalyticsEvent -> {
                sendAnalyticsEvent(action.analyticsEvent)
            }
            else -> {
                Logger.info("SdkSession unhandled Action: $action")
            }
        }
        // Every action that reaches here, unhandled ones included, is re-emitted after its side
        // effect has started.
        actionSubject.onNext(action)
    }

    override fun postProfileSaved(event: SaveProfileResult) = saveProfileSubject.onNext(event)

    override fun observeProfileSaved(): Observable<SaveProfileResult> =
        saveProfileSubject.subscribeIoObserveMain()

    override fun observeActions() = actionSubject.subscribeIoObserveMain()

    override fun dispatchStreamEvent(event: MessagingEvent) {
        if (event is MessagingEvent.StreamChanged) {
            // A null id clears the active stream and its messages. The current id changes nothing
            // and keeps the messages. Any other id switches streams.
            when (event.streamId) {
                null -> {
                    activeStream = null
                    streamManager.clearAll()
                }
                getBaseUrl() -> {
                    // Stream is already the active one
                }
                else -> {
                    // If the id appears more than once, the last match wins.
                    currentUser?.streams?.forEach {
                        if (it.id == event.streamId) {
                            activeStream = it
                        }
                    }

                    // Only the active dependent's streams are searched, and a match there replaces
                    // one found in the user's streams. For example, switching from a to b, where b
                    // is in both lists, ends on the dependent's b.
                    val otherStream = currentUser?.dependents?.filter {
                        it.id == activeDependent?.id
                    }?.map { dep ->
                        val stream = dep.streams.filter {
                            it.id == event.streamId
                        }
                        stream
                    }?.flatten()

                    otherStream?.forEach {
                        activeStream = it
                    }
                    // Messages are cleared even when no stream matched and activeStream stays as
                    // it was.
                    streamManager.clearAll()
                }
            }
        }
        // Every event, whether a StreamChanged or not, reaches stream-event observers.
        streamDataEventsObservable.onNext(event)
    }

    fun getStreamPairs(): List<Pair<String, String>> {
        val futurePair = currentUser?.streams?.toPlanPairs()

        // Returns an empty list when there is no user or the user has no streams.
        return futurePair ?: emptyList()
    }

    override fun getUnreadIds(): List<String> {
        val futureIds = arrayListOf<String>()
        // User stream ids come first, then the stream ids of every dependent, with duplicates
        // kept. For example, user [s1, s2] and dependents [[s3], [s1]] give [s1, s2, s3, s1].
        val unreadStreams = currentUser?.streams?.map { it.id } ?: emptyList()
        val unreadDependents =
            currentUser?.dependents?.map { it.streams }?.flatten()?.map { it.id }
                ?: emptyList()
        futureIds.addAll(unreadStreams)
        futureIds.addAll(unreadDependents)
        return futureIds
    }

    fun getPendingUrl(): String? = pendingUrl

    override fun getDependentId(): String {
        // Falls back to the current user's id through getAuthToken, then to "".
        return activeDependent?.id ?: getAuthToken() ?: ""
    }

    fun loginWithSecret(secret: String) {
        // A rejected secret posts INVALID_SECRET and is logged; nothing else is started.
        try {
            session.setSecret(secret)
        } catch (ex: Exception) {
            postEvent(CirrusEvents.INVALID_SECRET)
            Logger.error(ex)
        }
    }

    fun loginWithJwt(token: String) {
        // Reset runs before the new token is set, so a rejected token still leaves the earlier
        // session cleared.
        session.reset(false)
        try {
            session.setSessionToken(token)
        } catch (ex: Exception) {
            postEvent(CirrusEvents.INVALID_JWT)
            Logger.error(ex)
            return
        }
        // Only a valid token reaches this point. It connects the socket, loads the customer and
        // then loads the profile with notifyClient true.
        dispatchAction(Action.Start)
        refreshStreams()
        fetchProfile(true)
    }

    private fun setSelectedStreamId(streamId: String) {
        // The stream is fetched through the repository; activeStream changes only when a
        // StreamChanged event is later dispatched.
        getRepository().loadStream(streamId)
    }

    private fun refreshStreams() {
        getRepository().loadCustomer()
    }

    private fun getServiceInteractor(): WelneVanCoroutineServiceInteractor {
        return interactorHolder.value
    }
}

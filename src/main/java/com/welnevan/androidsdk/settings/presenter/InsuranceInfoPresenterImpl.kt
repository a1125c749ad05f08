package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import app.events.AppAction
import app.ext.disposeAll
import app.ext.userProfiles
import app.settings.InsuranceView

import com.welnevan.androidsdk.data.QueueStatus
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.ListItemViewType
import com.welnevan.androidsdk.shared.data.UserProfile

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import session.Session2

import presenters.InsurancePresenter

/**
 * Default implementation of [InsurancePresenter].
 *
 * Handles business logic for presenting a payor plan information.
 *
 * Dependencies are injected through the constructor.
 * In most cases, just the required [view] and [lifecycleOwner] args need to be passed in.
 */
internal class InsuranceInfoPresenterImpl constructor(
    private var view: InsuranceView?,
    private var lifecycleOwner: Lifecycle?,
    private val session: Session2 = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf()
) : InsurancePresenter {

    /**
     * A PublishSubject does not replay, so subscribers to items only see lists emitted after they
     * subscribe.
     */
    private val plansSubject = PublishSubject.create<List<ListItemViewType>>()
    override val items: Observable<List<ListItemViewType>> = plansSubject

    init {
        lifecycleOwner?.addObserver(this)
    }

    /**
     * Emits a list of [ListItemViewType].
     */
    private fun emitItems(list: List<ListItemViewType>) {
        plansSubject.onNext(list)
        // Loading is cleared on every emission, including the empty one when no plan exists.
        view?.setLoading(false)
    }

    /**
     * Builds UI view models from user plan data. Emits the results to the [plansSubject].
     */
    private fun loadPlanItems() {
        session.payorPlan?.also { plan ->
            val providerItem = ListItemViewType.INSURANCE_PROVIDER.apply {
                subtitle = plan.payor.name
            }

            // The view may adjust the provider item before it is placed in the list.
            view?.transform(providerItem)

            val items = arrayListOf<ListItemViewType>(
                providerItem,
                ListItemViewType.SUBSCRIBER_ID.apply {
                    title = plan.payor.subscriberIdDisplayLabel
                    val pendingStream = session.currentUser
                        ?.streams
                        ?.firstOrNull { it.patientQueueStatus?.status == QueueStatus.SUBSCRIBER_VERIFY }
                    val id = plan.subscriberId

                    // The subscriber id is shown only when it is non-blank and no stream of the
                    // current user awaits subscriber verification; otherwise the view's unverified
                    // message is shown.
                    subtitle = if (pendingStream == null && !id.isNullOrBlank()) {
                        id
                    } else {
                        view?.getUnverifiedMessage()
                    }
                })

            emitItems(items)
        } ?: run {
            // No plan present. Emit empty array.
            emitItems(arrayListOf())
        }
    }

    /**
     * Handles when a [UserProfile] has been loaded by the [session].
     */
    private fun onProfileLoaded(profile: UserProfile) {
        // The profile itself is unused; plan data is read from the session.
        loadPlanItems()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // The profile stream is subscribed on start so the fetch dispatched on resume has a
            // listener when its result arrives.
            Lifecycle.Event.ON_START -> subscribeToProfile()
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_DESTROY -> dispose()
            else -> Unit
        }
    }

    fun subscribeToProfile() {
        // Clearing first prevents duplicate subscriptions when the owner is started again.
        disposables.disposeAll()
        disposables.add(
            session.observeNotifications().userProfiles().subscribe { onProfileLoaded(it) }
        )
    }

    fun resume() {
        view?.setLoading(true)
        session.dispatchAction(AppAction.FetchProfile())
    }

    fun dispose() {
        disposables.disposeAll()
        lifecycleOwner = null
        // The view reference is dropped on destroy; later calls through view? become no-ops.
        view = null
    }
}

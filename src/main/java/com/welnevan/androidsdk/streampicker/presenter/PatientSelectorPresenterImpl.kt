package com.welnevan.androidsdk.streampicker.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.events.AppAction
import app.events.ChatState
import app.ext.addIfNotNull
import app.ext.disposeAll
import app.ext.userProfiles
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.RedDot
import com.welnevan.androidsdk.data.RedDotItem
import com.welnevan.androidsdk.session.SdkSession
import session.Session2
import com.welnevan.androidsdk.shared.data.UserProfile
import com.welnevan.androidsdk.streampicker.data.PatientSelectorDataEvent
import picker.PatientPickerView
import selector.PatientSelector
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class PatientSelectorPresenterImpl(
    private val mvpView: PatientPickerView,
    val session: Session2 = SdkSession,
    lifecycle: Lifecycle?,
    private val disposables: ArrayList<Disposable> = ArrayList()
) :
    PatientSelector {

    private val job = Job()
    private var lifecycle: Lifecycle? = lifecycle

    private var selfDependent: Dependent? = null

    override val events: Subject<PatientSelectorDataEvent> = PublishSubject.create()
    override val dependents: ArrayList<Dependent> = arrayListOf()
    private var redDot: Boolean = false

    init {
        lifecycle?.addObserver(this)
    }

    private fun applyRedDots(redDots: RedDot) {
        redDot = redDots.redDot
        redDots.items.forEach { applyRedDot(it) }
    }

    private fun setDependentList(list: List<Dependent>) {
        val dependentList = ArrayList<Dependent>(list)
        // the signed-in user is listed alongside the dependents
        selfDependent?.let { dependentList.add(it) }
        dependents.clear()
        dependents.addAll(dependentList.filter { it.id != session.dependentId })

        events.onNext(PatientSelectorDataEvent.DataChanged)
        mvpView.setLoading(this.dependents.isNotEmpty())
    }

    private fun subscribeAll() {
        disposeAll(disposables)

        addIfNotNull(disposables, mvpView.dependents?.subscribe { dispatchSelectDependent(it) })
        disposables.add(session.observeNotifications().userProfiles().subscribe { onProfileLoaded(it) })
        disposables.add(session.state.ofType(ChatState.Unread::class.java).map { it.redDot }.subscribe { applyRedDots(it) })

        addIfNotNull(disposables, mvpView.backEvents?.subscribe { session.dispatchAction(AppAction.UiEffect.Dismiss) })
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        job.cancel()
        lifecycle = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        session.currentUser?.dependents?.let {
            dependents.addAll(it)
            events.onNext(PatientSelectorDataEvent.DataChanged)
        }
        subscribeAll()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        disposeAll(disposables)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        session.dataStore?.refresh()
    }

    private fun onProfileLoaded(profile: UserProfile) {
        buildSelfDependent(profile)
        setDependentList(profile.dependents)
    }

    private fun buildSelfDependent(profile: UserProfile) {
        selfDependent = Dependent(
            id = profile.id,
            fullLegalName = profile.fullLegalName,
            firstName = profile.firstName,
            lastName = profile.lastName,
            gender = profile.gender,
            dob = profile.dob,
            streams = profile.streams,
            initials = profile.initials,
            profileImageUrl = profile.profileImageUrl
        ).apply {
            displayFirstName = profile.displayFirstName ?: ""
        }
    }

    private fun dispatchSelectDependent(dependent: Dependent) =
        session.setState(ChatState.SelectedUser(dependent))

    private fun applyRedDot(item: RedDotItem) {
        val dependentList = ArrayList<Dependent>()
        if (selfDependent?.id == item.id) selfDependent?.redDot = redDot
        dependentList.addAll(dependents.filter {
            item.id == it.id
        })

        dependentList.forEach {
            it.redDot = item.redDot
            events.onNext(PatientSelectorDataEvent.DataChanged)
        }
    }
}

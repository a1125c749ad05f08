/*
 * This presenter builds the list of settings screen items and publishes it through a
 * BehaviorSubject, so a late subscriber gets the last list at once. It handles lifecycle events in
 * onStateChanged: ON_START subscribes to the session's profile notifications and rebuilds the list
 * for every profile, and ON_DESTROY disposes that subscription. Which entries appear depends on
 * the session customer, the payor plan, whether the profile has dependents and WelneVan flags.
 * Each entry passes through mvpView.transform before it is added.
 */
package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ext.disposeAll
import app.ext.userProfiles
import logging.Logger
import app.settings.ItemTransformer
import presenters.SettingsPresenter
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.ListItemViewType
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import session.Session2 as Session
import io.reactivex.subjects.BehaviorSubject

class SettingsPresenterImpl(
    private val mvpView: ItemTransformer,
    private var lifecycle: Lifecycle?,
    private val session: Session = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf()
) : SettingsPresenter {

    /**
     * This subject emits nothing until the first profile arrives, and after that it replays the
     * most recent list.
     */
    private val itemsSubject = BehaviorSubject.create<List<ListItemViewType>>()
    override val items: Observable<List<ListItemViewType>> = itemsSubject

    // After the subject, which a lifecycle that has already started reaches at once through start.
    init {
        lifecycle?.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> subscribeToProfile()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> Logger.log("Lifecycle Event: ${event.name}")
        }
    }

    fun subscribeToProfile() {
        // Earlier subscriptions are disposed first, so a repeated ON_START leaves only one active
        // subscription.
        disposables.disposeAll()
        disposables.add(
            session.observeNotifications()
                .userProfiles()
                .subscribe { buildItems(it.dependents.isNotEmpty()) }
        )
    }

    private fun buildItems(hasDependents: Boolean) {
        val items = mutableListOf<ListItemViewType>()
        // When there is no customer, the profile, medical and support entries are skipped, but
        // TOS, language and app version are still added.
        session.customer?.apply {
            if (isPatientSettingsVisible == true) {
                items += mvpView.transform(ListItemViewType.PROFILE)
                items += mvpView.transform(ListItemViewType.MEDICAL)
            }
            // Support is shown when the email is non-blank, or when the email is blank and the
            // hotline is not; for example, email "" with hotline "555" shows it, and both blank
            // hides it.
            if (supportEmail.isNullOrBlank()) {
                if (!patientConcernHotLine.isNullOrBlank()) {
                    items += mvpView.transform(ListItemViewType.SUPPORT)
                }
            } else {
                items += mvpView.transform(ListItemViewType.SUPPORT)
            }
        }
        if (session.getPayorPlan() != null) {
            items += mvpView.transform(ListItemViewType.INSURANCE)
        }
        items += mvpView.transform(ListItemViewType.TOS)
        if (hasDependents) {
            items += mvpView.transform(ListItemViewType.FAMILY)
        }

        if (WelneVan.enableUserLogOut) {
            items += mvpView.transform(ListItemViewType.SIGN_OUT)
        }
        if (WelneVan.enableDebugFragmentInSettings) {
            items += mvpView.transform(ListItemViewType.DEBUG)
        }
        items += mvpView.transform(ListItemViewType.LANGUAGE)
        items += mvpView.transform(ListItemViewType.APP_VERSION)
        if (WelneVan.enableAccountDeletion) {
            items += mvpView.transform(ListItemViewType.DELETE_MY_ACCOUNT)
        }
        // Each call builds a new list in this fixed order and replaces the previous one for all
        // subscribers.
        itemsSubject.onNext(items)
    }

    /**
     * The subject is not completed here, so it keeps its last list after release.
     */
    fun release() {
        lifecycle = null
        disposables.disposeAll()
    }
}

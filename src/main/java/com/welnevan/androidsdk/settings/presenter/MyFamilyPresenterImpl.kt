/*
 * Drives the family list screen. On each start it resets subscriptions and rebuilds the public
 * dependents list from every profile the session delivers, then asks the view to refresh. Add
 * clicks open the add-dependent screen and send an analytics event through the session. Dependent
 * clicks open details only when the current customer has patient settings visible, a check made
 * once per subscribe. Destroy disposes subscriptions and drops the lifecycle reference.
 */
package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import app.events.AppAction
import app.ext.addIfNotNull
import app.ext.disposeAll
import app.ext.userProfiles
import presenters.MyFamilyPresenter
import app.settings.FamilyView

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.ListItemViewType
import com.welnevan.androidsdk.shared.data.Analytics
import com.welnevan.androidsdk.shared.data.UserProfile

import io.reactivex.disposables.Disposable

import session.Session2 as Session

/**
 * A presenter for family fragment.
 */
internal class MyFamilyPresenterImpl(
    private val view: FamilyView,
    private var lifecycle: Lifecycle?,
    private val session: Session = SdkSession,
    private val disposables: ArrayList<Disposable> = arrayListOf()
) : MyFamilyPresenter {
  /**
   * Read by the view for rendering; it is cleared and refilled in place, so a reference held by
   * the view stays valid.
   */
  override val dependents = arrayListOf<Dependent>()

  init {
    lifecycle?.addObserver(this)
  }

  override fun onItemTypeSelected(type: ListItemViewType) {}

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun destroy() {
    disposables.disposeAll()
    lifecycle = null
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun start() {
    subscribe()
  }

  /**
   * Subscribe to emitters by getting values from the relevant fragment view and forward them
   * to use cases.
   */
  private fun subscribe() {
    // Prevents duplicate subscriptions when ON_START fires again after a stop.
    disposables.disposeAll()

    // on profile loaded
    disposables += session.observeNotifications()
      .userProfiles()
      .subscribe { profile ->
        onProfileLoaded(profile)
      }

    // add dependent click
    disposables.addIfNotNull(view.getAddClicks()?.subscribe {
      // No subscription is added when getAddClicks returns null; the emitted value is passed on
      // but not used.
      onDependentsChanged(it)
    })

    // dependent details only when patient settings are visible
    if (session.getCustomer()?.isPatientSettingsVisible == true) {
      // on dependent selected
      disposables += view.getDependentClicks()
        .subscribe { dependent ->
          onDependentSelected(dependent)
        }
    }
  }

  private fun onProfileLoaded(profile: UserProfile) {
    // build dependants list
    dependents.clear()
    // Each dependent has redDot set to false as it is added, so freshly loaded entries never show
    // a red dot.
    profile.dependents.forEach {
      // clear red dots
      it.redDot = false
      dependents.add(it)
    }
    // Called once after the whole list is rebuilt, not per dependent.
    view.refreshList()
  }

  private fun onDependentsChanged(it: Any) {
    view.openAddDependentScreen()
    trackAddMinorTrigger()
  }

  private fun onDependentSelected(dependent: Dependent) {
    // Only the dependent's id is passed on to the details screen.
    view.openDependentDetails(dependent.id)
  }

  private fun trackAddMinorTrigger() {
    // Builds the event from three fixed strings for the add-minor-dependent trigger.
    val event = Analytics.createAnalyticsEvent(
      "product_patient_dependent_linking",
      "patient_settings",
      "add_minor_dependent_modal_trigger"
    )

    // Sent as an action through the session instead of being reported here directly.
    session.dispatchAction(AppAction.SendAnalyticsEvent(event))
  }
}

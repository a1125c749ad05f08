/*
 * This presenter builds the support screen's items from the session customer's support email and
 * concern hotline and publishes them through a BehaviorSubject. ON_START rebuilds the list, and
 * ON_DESTROY drops the lifecycle and view references, after which start emits an empty list.
 */
package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.ext.isNotEmpty
import app.settings.SupportInfoView
import presenters.SupportInfoPresenter
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.ListItemViewType
import io.reactivex.Observable
import session.Session2 as Session
import io.reactivex.subjects.BehaviorSubject

class SupportInfoPresenterImpl(
    private var view: SupportInfoView?,
    private var lifecycle: Lifecycle?,
    private val session: Session = SdkSession

) : SupportInfoPresenter {

    private val itemsSubject = BehaviorSubject.create<List<ListItemViewType>>()
    override val items: Observable<List<ListItemViewType>> = itemsSubject

    // After the subject, which a lifecycle that has already started reaches at once through start.
    init {
        lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // The customer is read once on each start and is not observed, so changes show up only at
        // the next ON_START.
        val profile = session.customer
        val items = mutableListOf<ListItemViewType>()
        // If there is no customer or no view, an empty list is still emitted, so subscribers clear
        // their old items.
        if (profile != null && view !=null) {

            if (profile.supportEmail.isNotEmpty()) {
                // The subtitle is set on the shared TECHNICAL_SUPPORT value itself, and that same
                // value is what goes into the list.
                ListItemViewType.TECHNICAL_SUPPORT.apply {
                    this.subtitle = view?.getSubtitle(profile.supportEmail)
                    view?.transform(this)
                    items += this
                }
            }

            // The raw hotline string becomes the subtitle, and a null or blank hotline leaves this
            // entry out.
            if (!profile.patientConcernHotLine.isNullOrBlank()) {
                ListItemViewType.REPORT_MEDICAL_CONCERN.apply {
                    this.subtitle = profile.patientConcernHotLine

                    view?.transform(this)
                    items += this
                }
            }
        }
        emitItems(items)
    }

    private fun emitItems(items: List<ListItemViewType>) {
        itemsSubject.onNext(items)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycle = null
        view = null
    }
}

/*
 * Hosts a queue status bar whose title, subtitle and action button are reconfigured for each queue
 * status. Construction inflates the layout into this view and keeps references to its three child
 * views, which updateStatus then fills. Title and subtitle are shown or hidden by text, and the
 * button is set from the QueueStatus. Taps push ConversationEvent values into the Subject passed
 * to updateStatus. show and hide switch both visibility and height.
 */
package com.welnevan.androidsdk.widgets.queue

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.ConversationEvent
import com.welnevan.androidsdk.data.QueueStatus
import com.welnevan.androidsdk.session.SdkSession
import app.ext.hide
import app.ext.show
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import io.reactivex.subjects.Subject
import viewbinding.QueueStatusBarBinding

class QueueStatusBar constructor(context: Context, attrs: AttributeSet?) :
        ConstraintLayout(context, attrs) {

    private var actionButton: Button? = null
    private var subtitleView: TextView? = null
    private var titleView: TextView? = null

    init {
        inflateLayout(context)
    }

    /**
     * Drops the tap when the session has no active encounter id or the id is blank, so no exit
     * event carries an empty id.
     */
    private fun onAssignClick(clickListener: Subject<ConversationEvent>, view: View) {
        val encounterId = SdkSession.stream?.activeEncounter?.id
        if (!encounterId.isNullOrBlank()) {
            clickListener.onNext(ConversationEvent.ExitEncounterQueueEvent(encounterId))
        }
    }

    private fun onVerifyClick(clickListener: Subject<ConversationEvent>, view: View) {
        clickListener.onNext(ConversationEvent.RefreshEvent)
    }

    private fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this view as root, the inflated children are attached to the bar, and the returned
        // view is the bar itself, which the binding then wraps.
        val view = inflater.inflate(LayoutIds.queue_status_bar, this)

        val binding = QueueStatusBarBinding.bind(view)
        bindViews(binding)
    }

    private fun bindViews(binding: QueueStatusBarBinding) {
        titleView = binding.titleView
        subtitleView = binding.subtitleView
        actionButton = binding.actionButton
    }

    fun updateStatus(title: CharSequence,
            subtitle: CharSequence,
            backgroundRes: Int,
            type: QueueStatus?,
            clickListener: Subject<ConversationEvent>) {
        // Blank text hides the view instead of showing an empty line; for example, title "" and
        // subtitle "Waiting" leave only the subtitle visible.
        if (title.isNotBlank()) {
            titleView?.show()
            titleView?.text = title
        } else titleView?.hide()
        if (subtitle.isNotBlank()) {
            subtitleView?.show()
            subtitleView?.text = subtitle
        } else subtitleView?.hide()

        setBackgroundResource(backgroundRes)

        // On null the button is not touched, so it keeps whatever text, visibility and listener an
        // earlier call gave it.
        if (type == null) {
            timber.log.Timber.e("QueueStatus type is null!")
        } else {
            when (type) {
                QueueStatus.UNASSIGNED -> {
                    actionButton?.show()
                    actionButton?.text = context.getString(StringIds.assign)
                    // setOnClickListener replaces any earlier listener, so repeated updates never
                    // stack handlers, and a tap always uses the Subject from the latest call.
                    actionButton?.setOnClickListener { onAssignClick(clickListener, it) }
                }
                QueueStatus.SUBSCRIBER_VERIFY -> {
                    actionButton?.show()
                    actionButton?.text = context.getString(StringIds.verify)
                    actionButton?.setOnClickListener { onVerifyClick(clickListener, it) }
                }
                else -> {
                    actionButton?.hide()
                }
            }
        }
        // The bar is shown even when both texts are blank.
        show()
    }

    fun show() {
        visibility = View.VISIBLE
        // Restores wrap-content height, which hide sets to 0; this assumes the bar already has
        // layout params from its parent.
        titleView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        invalidate()
    }

    fun hide() {
        // Zero height together with GONE keeps the bar from taking space until show resets it.
        this.layoutParams.height = 0
        visibility = View.GONE
        invalidate()
    }
}

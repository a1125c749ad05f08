/*
 * Shows one message as a read-only progress note. newInstance copies the message fields and a plan
 * name into the arguments Bundle, onCreate reads them back into fields, and onViewCreated fills
 * the layout from those fields. onStart sets the shared toolbar title and onStop hides the
 * toolbar, so the title is published again each time the screen returns. The translation area is
 * removed when the message has no translated text.
 */
package com.welnevan.androidsdk.eventstream.view

import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.Message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.chat.ToolbarState
import app.ext.timeFormat
import fragments.BaseFragment
import chat.ToolbarSource
import chat.ToolbarSourceImpl

import org.joda.time.DateTime

import java.util.Locale

class ProgressNoteFragment : BaseFragment() {
    private var senderName: String = ""
    private var senderInitials: String = ""
    private var senderUrl: String = ""
    private var createdAt: DateTime? = null
    private var body: String = ""
    /**
     * An empty value means there is no translation, and that hides the translation container in
     * onViewCreated.
     */
    private var translatedBody = ""
    private var planName: String = ""

    /**
     * ToolbarSourceImpl is referenced as a value with no constructor call, so this fragment and
     * any other that does the same publish to one shared instance.
     */
    private val viewEventSink: ToolbarSource = ToolbarSourceImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or missing keys fall back to an empty string, so the views never
        // receive null text from these fields.
        senderName = arguments?.getString(PROGRESS_SENDER_NAME) ?: ""
        senderInitials = arguments?.getString(PROGRESS_SENDER_INITIALS) ?: ""
        senderUrl = arguments?.getString(PROGRESS_SENDER_URL) ?: ""
        // Unlike the string fields, this one has no fallback: without the key it stays null and
        // the time label gets no text.
        createdAt = arguments?.getSerializable(PROGRESS_CREATED_DATE) as DateTime?
        body = arguments?.getString(PROGRESS_BODY) ?: ""
        translatedBody = arguments?.getString(PROGRESS_BODY_TRANSLATED) ?: ""
        planName = arguments?.getString(PROGRESS_PLAN_NAME) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.progress_note_view, container, false)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val title = getString(R.string.progress_note_title)
        viewEventSink.publish(ToolbarState.ToolbarTitleState(title))
        // Called after the title is published, on every start.
        viewEventSink.setDismissed(true)
    }

    override fun onStop() {
        super.onStop()
        viewEventSink.publish(ToolbarState.ToolbarHidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val noteTimeTextView = requireView().findViewById<TextView>(R.id.progressNoteTimeTextView)
        val progressNoteBodyTextView =
            requireView().findViewById<TextView>(R.id.progressNoteBodyTextView)
        val progressNoteUserCellView =
            requireView().findViewById<ProgressNoteUserCellView>(R.id.progressNoteUserCellView)

        // The pattern comes from the context's time format, and a null createdAt leaves the
        // label's text null.
        noteTimeTextView?.text = createdAt?.toString(context?.timeFormat())
        progressNoteBodyTextView?.text = body
        // The second argument is always passed as an empty string here.
        progressNoteUserCellView?.bind(senderName, "", senderUrl, senderInitials)
        // The accessibility text fills the sender name into a localized template and formats with
        // the device's default locale.
        progressNoteUserCellView?.contentDescription =
            String.format(
                Locale.getDefault(),
                getString(R.string.profile_image_description_template),
                senderName
            )

        progressNoteUserCellView?.getDetails()?.text = planName

        // Published on each view creation, so the menu button is turned off again whenever the
        // view is rebuilt.
        viewEventSink.publish(ToolbarState.ShowBioMenuButton(false))
        // The text is set even when it is empty; the check below then hides the whole container.
        requireView().findViewById<HidingTextView>(R.id.translatedMessageTextView).text = translatedBody

        // Hide the translation area when there is no translated text
        if(translatedBody.isEmpty()) {
            requireView().findViewById<View>(R.id.translatedMessageContainer).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val PROGRESS_SENDER_NAME = "progress_sender_name_key"
        private const val PROGRESS_SENDER_INITIALS = "progress_sender_initials_key"
        private const val PROGRESS_SENDER_URL = "progress_sender_url_key"
        private const val PROGRESS_CREATED_DATE = "progress_created_at_key"
        private const val PROGRESS_BODY = "progress_body_key"
        private const val PROGRESS_BODY_TRANSLATED = "progress_body_translated_key"
        private const val PROGRESS_PLAN_NAME = "progress_plan_name"

        /**
         * A null field in the message is stored as null here and becomes an empty string in
         * onCreate, for example when translatedMessage is null.
         */
        fun newInstance(message: Message, planName: String): ProgressNoteFragment {

            val fragment = ProgressNoteFragment()
            val args = Bundle()
            args.putString(PROGRESS_SENDER_NAME, message.sender.name)
            args.putString(PROGRESS_SENDER_INITIALS, message.sender.initials)
            args.putString(PROGRESS_SENDER_URL, message.sender.profileImageUrl)
            // Read back with getSerializable and cast to DateTime? in onCreate.
            args.putSerializable(PROGRESS_CREATED_DATE, message.createdAt)
            args.putString(PROGRESS_BODY, message.body)
            args.putString(PROGRESS_BODY_TRANSLATED, message.translatedMessage?.body)
            args.putString(PROGRESS_PLAN_NAME, planName)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows the post-survey thank-you screen: a heading, a message, a clickable link and a done
 * button. Their texts travel from a DrateNex through the arguments bundle into fields read in
 * onCreate. While started, it sets the shared toolbar to a survey title and default state and
 * marks it dismissed, then hides the toolbar in onStop. The done button leaves by popping the back
 * stack and removing this fragment.
 */
package dratenex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnevan.androidsdk.R
import app.chat.ToolbarState
import app.ext.announceSelected
import app.ext.setClickableUrlText
import app.ext.showToolbar
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.data.DrateNex
import chat.ToolbarSource
import chat.ToolbarSourceImpl
import fragments.BaseFragment
import viewbinding.ButtonDetailsBinding

class ThankYouFragment : BaseFragment() {

    private var binding: ButtonDetailsBinding? = null
    private var doneButton: CircularProgressButton? = null
    private var thankYouView: TextView? = null
    private var messageView: TextView? = null
    private var linkView: TextView? = null
    private var surveyText: String? = null
    private var thankYouText: String? = null
    private var surveyUrl: String? = null
    private var surveyUrlText: String? = null

    /**
     * ToolbarSourceImpl is an object, so the states published here reach every other user of that
     * same instance.
     */
    private val toolbarController: ToolbarSource = ToolbarSourceImpl

    companion object Factory {
        fun create(drateNex: DrateNex): ThankYouFragment {
            val fragment = ThankYouFragment()
            val args = Bundle()
            // These keys must match the ones read in onCreate. A null DrateNex text is stored as
            // null and later shows as empty text.
            args.putString("survey_thank_you", drateNex.postSurveyThankYou)
            args.putString("survey_text", drateNex.postSurveyText)
            args.putString("survey_url", drateNex.postSurveyUrl)
            args.putString("survey_url_text", drateNex.postSurveyUrlText)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            thankYouText = it.getString("survey_thank_you")
            surveyText = it.getString("survey_text")
            surveyUrl = it.getString("survey_url")
            surveyUrlText = it.getString("survey_url_text")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ButtonDetailsBinding.inflate(inflater, container, false)
        bindViews()
        return binding?.root
    }

    private fun bindViews() {
        doneButton = binding?.loadingButton
        doneButton?.setOnClickListener {
            onDoneClicked(it)
        }

        thankYouView = binding?.firstText
        thankYouView?.text = thankYouText

        messageView = binding?.secondText
        messageView?.text = surveyText

        linkView = binding?.thirdText
        // Both the URL and its display text go to setClickableUrlText. requireContext throws if
        // the fragment is not attached.
        linkView?.let {
            it.setClickableUrlText(surveyUrl, surveyUrlText, requireContext())
        }
    }

    /**
     * Two synchronous pops with an explicit removal between them. The removal is only queued by
     * commit, while each popBackStackImmediate finishes before it returns.
     */
    private fun onDoneClicked(v: View?) {
        parentFragmentManager.popBackStackImmediate()
        parentFragmentManager.beginTransaction()
            .remove(this@ThankYouFragment)
            .commit()
        parentFragmentManager.popBackStackImmediate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Code that reads binding uses safe calls, so after this it gets null.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        showToolbar()
    }

    override fun onStart() {
        super.onStart()

        val toolbarTitle = getString(R.string.patient_survey_toolbar_title)
        toolbarController.publish(ToolbarState.ToolbarTitleState(toolbarTitle))
        toolbarController.publish(ToolbarState.ToolbarDefault)
        toolbarController.setDismissed(true)
        binding?.root?.announceSelected()
    }

    override fun onStop() {
        super.onStop()
        // Undoes the toolbar setup of onStart once the screen stops.
        toolbarController.publish(ToolbarState.ToolbarHidden)
    }
}

/*
 * Shows a multi-screen assessment as a pager with one page per form screen, moved only by back,
 * next and submit buttons that stay disabled until the current page's required fields are
 * answered. onCreateView reads the assessment from the arguments, creates the presenter with this
 * view, then wires the buttons and builds the pager. Answers always come from the presenter, and
 * the completeness checks read them. getEvents merges every page's events with submit actions into
 * one stream. Leaving with back saves progress, and asks for confirmation first when any answers
 * exist.
 */
package app.assessment2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.eventstream.presenter.assessment.AssessmentPresenterImpl
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources
import com.welnevan.androidsdk.R.id as ViewIds
import app.assessment.AssessmentAction
import app.chat.ToolbarState
import chat.ToolbarSource
import chat.ToolbarSourceImpl
import app.ext.makeInvisible
import app.ext.setToolbarTitle
import app.ext.show
import app.ext.subscribeIoObserveMain
import fragments.BaseFragment
import io.reactivex.Observable
import presenter.AssessmentPresenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import viewbinding.FragmentAssessmentBinding
import logging.Logger

class AssessmentFragment2 : BaseFragment(), AssessmentViewInterface {
    /**
     * Set from the "assessment" argument in onCreateView; every method that reads it depends on
     * that having run.
     */
    private lateinit var assessment: Assessment

    /**
     * Carries submit actions from the submit button; getEvents merges it with the page streams,
     * and as a PublishSubject it drops anything emitted before a subscriber attaches.
     */
    private val progressSubject = io.reactivex.subjects.PublishSubject.create<AssessmentAction>()

    private var viewPager: ViewPager2? = null

    private var backButton: Button? = null
    private var nextButton: Button? = null
    private var submitButton: CircularProgressButton? = null

    private var tabLayout: TabLayout? = null

    private var binding: FragmentAssessmentBinding? = null

    /**
     * Shared by the adapter and getPageViews, so both see the same fragment instances.
     */
    private var pageFragments: ArrayList<Fragment> = ArrayList()
    private var pagerAdapter: AssessmentPagerAdapter? = null

    /**
     * Built on first error and reused for later ones.
     */
    private var dialog: AlertDialog? = null

    private var presenter: AssessmentPresenter? = null

    private val eventBus: ToolbarSource = ToolbarSourceImpl

    /**
     * Shows the dialog only if it is not already showing, so repeated submit errors never stack
     * dialogs.
     */
    private fun showErrorDialog() {
        if (dialog == null)
            dialog = AlertDialog.Builder(requireContext(), StyleResources.error_dialog_theme)
                .setTitle(StringIds.submission_error_title)
                .setMessage(StringIds.submission_error_message)
                .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                .create()

        dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun setupViewPager() {
        val fragments = createPageFragments()
        pagerAdapter = AssessmentPagerAdapter(fragments, childFragmentManager, lifecycle)
        tabLayout = binding?.tabLayout
        viewPager = binding?.viewPager
        viewPager?.adapter = pagerAdapter
        // The pager keeps no state of its own, so a recreated form shows the pages built above,
        // which getPageViews and getFragment read, rather than restoring other instances.
        viewPager?.isSaveEnabled = false
        // Swiping is off, so only the buttons change pages and the completeness gate on next
        // cannot be bypassed.
        viewPager?.isUserInputEnabled = false
        // With fewer than 10 screens, all pages stay alive; for example, 4 screens give a limit of
        // 4. With 10 or more, the pager's own limit is left in place.
        val size = assessment.form.screens.size
        if (size < 10) {
            viewPager?.offscreenPageLimit = size
        }
        // Tabs act only as a position indicator, since taps on them are disabled; the non-null
        // assertions throw if the binding has not been inflated.
        TabLayoutMediator(tabLayout!!, viewPager!!) { tab, _ ->
            tab.view.isClickable = false
        }.attach()

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // For example, with 5 pages, position 4 is the last, so submit replaces next, and
                // back shows from position 1 onward.
                setOnLastPage(position == pagerAdapter!!.itemCount - 1)
                setBackButtonVisible(position != 0)
                setNavigationEnabled(isPageComplete(position))
            }
        })
    }

    private fun createPageFragments(): List<Fragment> {
        // Refills the shared list, so calling this again replaces every page;
        // getPageViews and the adapter both read this same list.
        pageFragments.clear()
        assessment.form.screens.forEach {
            pageFragments.add(AssessmentFragment.createInstance(it, this))
        }
        return pageFragments
    }

    private fun initViews() {
        submitButton = binding?.submitButton
        nextButton = binding?.nextButton
        backButton = binding?.backButton
        submitButton?.makeInvisible()
        backButton?.makeInvisible()
        // Reports the index of the page being left, because toPreviousPage only moves the pager
        // after its delay.
        backButton?.setOnClickListener {
            toPreviousPage()
            submitAnswers(false)
        }
        submitButton?.apply {
            setOnClickListener {
                // Hides back, starts the spinner, and pushes the assessment name and current
                // answers onto the event stream.
                backButton?.visibility = View.GONE
                setSubmitting(true)
                progressSubject.onNext(AssessmentAction.SubmitAssessment(assessment.name, getAnswers()))
                it.isFocusableInTouchMode = true
            }
        }
        nextButton?.apply {
            setOnClickListener {
                // Next disables itself at once, so a second tap during the 250 ms delay cannot
                // advance twice; onPageSelected enables it again according to the new page's
                // completeness.
                this.isEnabled = false
                toNextPage()
                submitAnswers(true)
            }
        }

        // Starts enabled; the first page's real state is set when the pager selects a page.
        setNavigationEnabled(true)
        setupViewPager()
    }

    override fun getEvents(): Observable<AssessmentAction> {
        val events = mutableListOf<Observable<AssessmentAction>>()
        // Reads the pages at call time, so pages built later are not part of the returned stream.
        getPageViews().forEach {
            events.add(it.events)
        }

        return Observable.merge(events)
            .mergeWith(progressSubject)
            .subscribeIoObserveMain()
    }

    fun setOnLastPage(onLast: Boolean) {
        if (onLast) {
            nextButton?.makeInvisible()
            submitButton?.show()
        } else {
            nextButton?.show()
            submitButton?.makeInvisible()
        }
    }

    /**
     * After 250 ms, moves back one page unless already on the first.
     */
    fun toPreviousPage() {
        launch {
            viewPager?.let {
                delay(250L)
                val i = it.currentItem - 1
                if (i >= 0)
                    it.currentItem = i
            }
        }
    }

    fun toNextPage() {
        launch {
            viewPager?.let {
                delay(250L)
                val i = it.currentItem + 1
                // Upper bound is the last index, or 0 with no adapter; with 3 pages on index 2, i
                // = 3 fails the check and the pager stays put.
                if (i <= (pagerAdapter?.itemCount?.minus(1) ?: 0))
                    it.currentItem = i
            }
        }
    }

    fun getCurrentPageIndex() = viewPager?.currentItem ?: 0

    override fun onAnswerCaptured() {
        Logger.log("Assessment answer captured")
        // Each captured answer re-evaluates the current page, so next enables as soon as the last
        // required field is filled.
        setNavigationEnabled(isPageComplete(getCurrentPageIndex()))
    }

    /**
     * Each access builds a fresh Job, so every launch runs under its own job on the main
     * dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    fun getPageViews(): List<AssessmentPage> = pageFragments.toPages()

    // A page is complete when every required field on it has an answer.
    fun isPageComplete(index: Int): Boolean {
        val page = pagerAdapter?.getFragment(index) as AssessmentPage
        // A page with no screen counts as incomplete; a screen with no fields counts as complete.
        val required = page.screen?.filteredFields ?: return false
        return if (required.isNotEmpty()) {
            val answeredFields = getAnswers().keys
            // Collects names of fields marked required; for example, fields a (required) and b
            // (optional) with answers {a} make the page complete.
            val requiredFields = mutableListOf<String?>().apply {
                required.forEach {
                    if (it.required)
                        add(it.name)
                }
            }

            answeredFields.containsAll(requiredFields)
        } else {
            true
        }
    }

    companion object {
        fun newInstance(assessment: Assessment): AssessmentFragment2 {
            return AssessmentFragment2().apply {
                // onCreateView reads the assessment back from these arguments under the key
                // "assessment".
                arguments = Bundle().withAssessment(assessment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered against this fragment's lifecycle, so it intercepts back only while the
        // fragment is active.
        activity?.onBackPressedDispatcher?.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (getAnswers().isNotEmpty()) {
                    AlertDialog.Builder(requireContext())
                        .setTitle(getString(StringIds.assessment_exit_dialog_title))
                        .setMessage(getString(StringIds.assessment_exit_dialog_message))
                        .setPositiveButton(getString(StringIds.assessment_exit_dialog_positive_button)) { _, _ ->
                            isEnabled = false
                            saveProgress()
                            activity?.onBackPressed()
                        }
                        .setNegativeButton(getString(StringIds.assessment_exit_dialog_negative_button), null)
                        .show()
                } else {
                    isEnabled = false
                    saveProgress()
                    activity?.onBackPressed()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the host's menu items, so none show while the assessment is open.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentAssessmentBinding.inflate(inflater, container, false)
        // A new presenter is created each time the view is created, bound to the fragment's
        // lifecycle.
        presenter = AssessmentPresenterImpl(this, lifecycle)
        arguments?.apply {
            assessment = getParcelable("assessment")!!
            setToolbarTitle(assessment.header)
        }

        initViews()
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        // A null header publishes an empty title.
        eventBus.publish(ToolbarState.ToolbarTitleState(assessment.header ?: ""))
        eventBus.setDismissed(true)
    }

    override fun onStop() {
        super.onStop()
        // Hides the toolbar whenever the fragment stops.
        eventBus.publish(ToolbarState.ToolbarHidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventBus.publish(ToolbarState.ToolbarDefault)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAssessmentCompleted() {
        // Removes this fragment, then pops the back stack, to leave the assessment.
        parentFragmentManager.beginTransaction().remove(this).commit()
        parentFragmentManager.popBackStack()
        Logger.log("Assessment mobile completed success")
    }

    /**
     * Empty map when no presenter exists yet, which makes back skip the confirmation dialog.
     */
    override fun getAnswers(): Map<String, Any> = presenter?.getAnswers() ?: mapOf()

    /**
     * Sets enabled and activated together on both buttons, so whichever of next or submit is
     * visible reflects the same state.
     */
    fun setNavigationEnabled(isEnabled: Boolean) {
        nextButton?.isEnabled = isEnabled
        nextButton?.isActivated = isEnabled
        submitButton?.isEnabled = isEnabled
        submitButton?.isActivated = isEnabled
    }

    /**
     * Matches the submit click: back hidden and spinner started.
     */
    override fun hideBackButton() {
        backButton?.visibility = View.GONE
        setSubmitting(true)
    }

    override fun onSubmitError() {
        Logger.log("Assessment submission error!")
        // Restores back unless on the first page, stops the spinner, then reports the error.
        setBackButtonVisible(getCurrentPageIndex() > 0)
        setSubmitting(false)
        showErrorDialog()
    }

    fun setBackButtonVisible(isVisible: Boolean) {
        if (isVisible) view?.findViewById<Button>(ViewIds.back_button)?.show() else
            view?.findViewById<Button>(ViewIds.back_button)?.makeInvisible()
    }

    fun setSubmitting(submitting: Boolean) {
        // While submitting, the button is disabled, so a second tap cannot send the assessment
        // twice.
        submitButton?.isEnabled = !submitting
        if (submitting)
            submitButton?.startAnimation()
        else
            submitButton?.revertAnimation()
    }

    override fun getBodyText(): String? {
        return assessment.body
    }

    /**
     * Saves the current page index with the assessment name when leaving.
     */
    private fun saveProgress() = presenter?.onExitActionMessage(assessment.name, getCurrentPageIndex())

    /**
     * submitProgress is true from next and false from back.
     */
    private fun submitAnswers(submitProgress: Boolean) = presenter?.onProductInstreamClick(assessment.name, getCurrentPageIndex(), submitProgress)
}

/*
 * Shows a paged survey with one question fragment per field of the survey held by the session
 * stream, building the pager and its presenter in onCreateView. The presenter's navigation and
 * loading streams drive handlePresenterEvent and the submit button's listener. User actions
 * (answers, finish, dismiss) go out as SurveySubmission values through a PublishSubject that
 * getSubmissions exposes. The DrateNexView callbacks show the done button, advance the pager after
 * a short delay, open error or skip dialogs, or swap this screen for a thank-you fragment. Rx
 * subscriptions live as long as the view, and the delayed coroutines live as long as the fragment.
 */
package dratenex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import chat.ToolbarSource
import chat.ToolbarSourceImpl
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.SurveyQuestion
import com.welnevan.androidsdk.eventstream.presenter.dratenex.DrateNexPresenterImpl
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.ext.addIfNotNull
import app.ext.announceText
import app.ext.disposeAll
import app.ext.hide
import app.ext.hideKeyboard
import app.ext.makeInvisible
import app.ext.show
import app.ext.applySlideTransitions
import app.ext.showShortToast
import app.ext.showToolbar
import app.ext.subscribeIoObserveMain
import fragments.BaseFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.viewmodel.ScreenViewModel as PatientSurveyPresenter
import com.welnevan.androidsdk.R
import survey.PageAction
import survey.SurveyStep as SurveySubmission
import app.chat.ToolbarState
import viewbinding.TabPagerBinding
import kotlin.coroutines.CoroutineContext

class DrateNexFragment : BaseFragment(), DrateNexView {

    companion object Factory {
        /**
         * Takes no arguments, because the survey data comes from SdkSession rather than from
         * fragment arguments.
         */
        fun create() = DrateNexFragment()
    }

    private val job = Job()
    /**
     * Every launch in this fragment runs on the main thread under this job, so job.cancel() in
     * onDestroy also cancels any pending delay in showDoneButton or goToNextPage.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val subscriptions: MutableList<Disposable> = mutableListOf()
    private var presenter: PatientSurveyPresenter? = null
    private val toolbarEvents: ToolbarSource = ToolbarSourceImpl
    /**
     * Read once, when the fragment instance is built, and reused for the header, the page limit,
     * the question list and the thank-you screen.
     */
    private val stream: Stream? = SdkSession.getStream()

    private var binding: TabPagerBinding? = null
    private var submitButton: CircularProgressButton? = null
    private var scrollView: NestedScrollView? = null
    private var skipView: TextView? = null
    private var dialog: AlertDialog? = null

    private var tabLayout: TabLayout? = null
    private var pager: ViewPager2? = null
    private var pagerAdapter: DrateNexPagerAdapter? = null

    /**
     * A PublishSubject passes on only values emitted after a subscriber attaches, so submissions
     * emitted before getSubmissions is subscribed are lost.
     */
    private val submissionSubject: io.reactivex.subjects.PublishSubject<SurveySubmission> = io.reactivex.subjects.PublishSubject.create()
    override fun getSubmissions(): Observable<SurveySubmission> = submissionSubject.subscribeIoObserveMain()

    private val questionFrags: MutableList<Fragment> = ArrayList()

    /**
     * Reads questionFrags at call time and keeps only fragments that implement AnswerSource, so it
     * is empty until buildQuestionFragments has run.
     */
    fun getAnswerSources(): List<AnswerSource> = questionFrags.filterIsInstance<AnswerSource>()

    private fun showErrorDialog() {
        // The dialog is built once and reused, and the isShowing check keeps repeated errors from
        // stacking copies of it on screen.
        if (dialog == null) {
            dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setTitle(R.string.patient_survey_error_title)
                    .setMessage(R.string.patient_survey_error_message)
                    .setPositiveButton("Ok") { d, _ -> d.dismiss() }
                    .create()
        }

        dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun showPostSurvey() {
        // If the stream or its survey is null, nothing happens and the survey stays on screen.
        stream?.drateNex?.let { survey ->

            // We don't want the patient survey fragment in our backstack.
            parentFragmentManager.beginTransaction()
                .remove(this@DrateNexFragment)
                .commit()

            // Show the thank you.
            val fragment = ThankYouFragment.Factory.create(survey)
            // The two transactions are committed separately, so only the thank-you fragment,
            // tagged "Post_Survey", is recorded on the back stack.
            hideKeyboard()
            fragment.applySlideTransitions()

            // Then add it to the backstack to allow hitting back an exiting it.
            parentFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment, "Post_Survey")
                .addToBackStack(null)
                .commit()
        }
    }

    private fun emitSubmission(items: Map<*, *>) {
        submissionSubject.onNext(SurveySubmission.SurveyAnswer(items))
    }

    /**
     * Maps each navigation action from the presenter: Skip shows the done button, SubmitAnswer
     * forwards its answer map as a SurveyAnswer, and Back opens the shared error dialog.
     */
    private fun handlePresenterEvent(it: PageAction) {
        when (it) {
            is PageAction.Skip -> showDoneButton(true)
            is PageAction.SubmitAnswer -> emitSubmission(it.answer)
            is PageAction.Back -> showErrorDialog()
        }
    }

    /**
     * Each loading emission rebinds the submit listener with the emitted value, and that value
     * becomes the isValid the next tap sees.
     */
    private fun onReadyChanged(isReady: Boolean) = bindSubmitClick(isReady)

    private fun setupPager() {
        // Generate the fragments to instantiate our adapter.
        val fragments = buildQuestionFragments()

        // The adapter receives the same list object as questionFrags, not a copy.
        pagerAdapter = DrateNexPagerAdapter(fragments, childFragmentManager, lifecycle)
        tabLayout = binding?.tabLayout
        pager = binding?.viewPager
        pager?.adapter = pagerAdapter

        // Keep every page loaded when the survey is short.
        stream?.drateNex?.fields?.size?.let {
            // The limit uses the field count, not the fragment count. With 4 fields every page
            // stays loaded. With 0 or 12 fields the pager keeps its default. A field with a null
            // type adds no page, so 5 fields with one null type give 4 pages and a limit of 5.
            if (it in 1..9) pager?.offscreenPageLimit = it
        }

        // Setup the tab layout to go with the above pager.
        TabLayoutMediator(tabLayout!!, pager!!) { tab, _ -> configureTab(tab) }.attach()

        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Reaching the last page shows the done button; with 4 pages that happens at
                // position 3.
                if (position == pagerAdapter!!.itemCount - 1) {
                    showDoneButton(true)
                }
            }
        })
    }

    /**
     * Called once per tab as the mediator builds the tabs, not on each tab tap. The tabs only show
     * progress: the pager moves on as questions are answered.
     */
    private fun configureTab(tab: TabLayout.Tab) {
    }

    private fun buildQuestionFragments(): MutableList<Fragment> {
        // Clearing first means a rebuilt view does not append a second set of pages to the list.
        questionFrags.clear()

        stream?.drateNex?.fields?.forEach { q ->
            when (q.type) {
                SurveyQuestion.Type.BINARY -> {
                    questionFrags.add(BinaryFragment.Factory.create(q))
                }
                SurveyQuestion.Type.STAR_RATING -> {
                    questionFrags.add(StarRatingFragment.Factory.create(q))
                }
                SurveyQuestion.Type.ANSWER_SELECT -> {
                    questionFrags.add(AnswerSelectFragment.Factory.create(q))
                }
                SurveyQuestion.Type.USER_INPUT -> {
                    questionFrags.add(TextAnswerFragment.Factory.create(q))
                }
                // An unknown type only logs a warning, so the number of pages can be lower than
                // the number of fields.
                null -> {
                    Logger.warning("Unhandled patient survey question type!")
                }
            }
        }

        return questionFrags
    }

    private fun setupViews() {
        // Does nothing until onCreateView has inflated the binding.
        binding?.also { b ->
            submitButton = b.loadingButton
            scrollView = b.scrollView

            // 1. The button stays hidden until it is needed.
            submitButton?.makeInvisible()

            // 2. Skip Support
            skipView = b.footerText
            // Tapping the footer emits Dismiss, the same value the close_survey menu item sends.
            skipView?.setOnClickListener { onInfoClicked(it) }

            // 3. Listen for when the done button is ready to submit.
            bindSubmitClick(false)

            // 4. Set the pager content.
            setupPager()
        }
    }

    private fun onInfoClicked(view: View) {
        // Method of failure explicit.
        submissionSubject.onNext(SurveySubmission.Dismiss)

        // Let the view take focus in touch mode.
        view.isFocusableInTouchMode = true
    }

    private fun onSubmitClicked(isValid: Boolean, view: View) {
        // A valid tap disables the button, starts its progress animation and emits Finish.
        // onSubmitError undoes this through setSubmitting(false).
        if (isValid) {
            // Method of success explicit.
            setSubmitting(true)
            submissionSubject.onNext(SurveySubmission.Finish)

            // Let the view take focus in touch mode.
            view.isFocusableInTouchMode = true
        } else {
            // We're currently not ready to submit
            showShortToast(getString(R.string.prompt_required_info))
            // The same prompt is also announced on the tapped view, so screen-reader users hear
            // what the toast shows.
            getString(R.string.prompt_required_info).let {
                view.announceText(it)
            }
        }
    }

    private fun subscribe() {
        // addIfNotNull skips the subscription when the presenter is null, so there is nothing to
        // dispose later.
        subscriptions.addIfNotNull(presenter?.observeNavigation()?.subscribe { handlePresenterEvent(it) })

        subscriptions.addIfNotNull(presenter?.observeLoading()?.subscribe { onReadyChanged(it) })
    }

    override fun showSkipDialog() {
        Logger.info("Patient survey skipped success")

        // Fill in the number of questions.
        val msg = getString(R.string.patient_survey_skip_message, questionFrags.size.toString())

        // Unlike the error dialog, a new skip dialog is built on every call. Confirming calls
        // presenter.retry(), and cancelling only dismisses.
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(R.string.patient_survey_skip_title)
            .setMessage(msg)
            .setPositiveButton(R.string.patient_survey_skip_confirm) { _, _ -> presenter?.retry() }
            .setNegativeButton(R.string.patient_survey_skip_cancel) { d, _ -> d.dismiss() }
            .show()
    }

    override fun showDoneButton(show: Boolean) {
        if (show) {
            // Hiding happens at once, but showing waits 300 ms. A hide that arrives within that
            // window is overridden when the delayed show runs.
            launch {
                // Waits 300 ms, then shows the button and scrolls down to it.
                delay(300)
                submitButton?.show()
                scrollView?.fullScroll(View.FOCUS_DOWN)
            }
        } else {
            submitButton?.makeInvisible()
        }
    }

    /**
     * Merges the answers stream of every AnswerSource page with the presenter's errors, so one
     * subscriber receives all of them.
     */
    override fun observeEvents(): Observable<Any> = getAnswerSources()
        .map { it.answers }
        .let { eventObservables -> Observable.merge(eventObservables) }
        .mergeWith(presenter?.observeErrors())
        .subscribeIoObserveMain()

    override fun goToNextPage() {
        launch {
            pager?.let { pager ->
                delay(250)
                val next = pager.currentItem + 1
                pagerAdapter?.apply {
                    if (next <= (this.itemCount - 1)) {
                        pager.currentItem = next
                    }
                }
            }
        }
    }

    override fun onSubmitSuccess() = Logger.info("Patient survey answer submission success")

    override fun onSubmitError() {
        Logger.info("Patient survey submission error!")
        setSubmitting(false)
        showErrorDialog()
    }

    override fun onSurveyCompleted() {
        Logger.info("Patient survey mobile completed success")
        showPostSurvey()
    }

    override fun exitSurvey() {
        Logger.info("Patient survey skipped success")
        activity?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TabPagerBinding.inflate(inflater, container, false)
        binding?.titleText?.text = stream?.drateNex?.header

        val certStore = SdkCertSharedPrefs(requireContext())
        // A new presenter is created on every view creation and bound to this fragment's
        // lifecycle, and the subscriptions made just after it are disposed in onDestroyView.
        presenter = DrateNexPresenterImpl(this, lifecycle, service = certStore)
        // setupViews runs before subscribe, so the submit listener and pages exist before the
        // first loading or navigation event arrives.
        setupViews()
        subscribe()
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here ends the subscriptions made in onCreateView; the coroutine job is not
        // cancelled until onDestroy.
        subscriptions.disposeAll()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.close_survey -> {
                // Method of failure explicit.
                submissionSubject.onNext(SurveySubmission.Dismiss)
            }
        }
        // Every item, including close_survey, still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Ensure that the toolbar is visible.
        showToolbar()

        // Accessibility announcement for the screen.
        binding?.root?.apply {
            announceForAccessibility(getString(R.string.patient_survey_announcement))
        }
    }

    override fun onStart() {
        super.onStart()

        // Set the toolbar title.
        toolbarEvents.publish(ToolbarState.ToolbarTitleState(getString(R.string.patient_survey_toolbar_title)))

        // Published on every start, in this order: first the title, then the cleared state.
        toolbarEvents.publish(ToolbarState.ToolbarCleared)

        toolbarEvents.setDismissed(true)
    }

    override fun onStop() {
        super.onStop()

        // Hide the toolbar.
        toolbarEvents.publish(ToolbarState.ToolbarHidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarEvents.publish(ToolbarState.ShowBioMenuButton(false))
    }

    fun bindSubmitClick(isValid: Boolean) {
        // The click lambda captures isValid when it is created, so a later readiness change takes
        // effect only by calling this again.
        submitButton?.setOnClickListener { onSubmitClicked(isValid, it) }
    }

    fun setSubmitting(isTapped: Boolean) {
        // The button stays disabled for the whole submission, so a second tap cannot emit another
        // Finish.
        submitButton?.isEnabled = !isTapped
        if (isTapped) submitButton?.startAnimation() else submitButton?.revertAnimation()
    }
}

/*
 * Shows four medical profile rows, each of which opens an edit dialog when tapped, and saves the
 * edits through a presenter. The order is: injection on attach, then view binding on create-view,
 * then the presenter on view-created, then the subscription to save results on activity-created.
 * So the presenter exists by the time it is subscribed to. A dialog's save becomes a
 * SaveProfileEvent pushed into a subject that the presenter reads through saveEvents. Save results
 * from the presenter drive the progress bar and toasts. The result subscription is kept in a list
 * and disposed in onDestroy.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.welnevan.androidsdk.R
import app.ext.addIfNotNull
import app.ext.disposeAll
import app.ext.hide
import app.ext.inject
import app.ext.show
import app.ext.showToolbarWithTitle
import com.welnevan.androidsdk.settings.model.SaveProfileEvent
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.settings.presenter.MedicalInfoPresenterImpl
import com.welnevan.androidsdk.settings.view.ProfileFieldDialogBuilder
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import com.welnevan.androidsdk.shared.data.UserProfile.Field
import com.welnevan.androidsdk.widgets.DetailsTextView
import io.reactivex.disposables.Disposable
import fragments.BaseFragment
import io.reactivex.Observable
import logging.Logger
import presenters.MedicalInfoPresenter
import io.reactivex.subjects.PublishSubject
import viewbinding.DetailsBinding

class MedicalInfoFragment : BaseFragment(), SettingsFormView,
    ProfileFieldDialogBuilder.SettingsInteractionListener {
    private var pcpView: DetailsTextView? = null
    private var historyView: DetailsTextView? = null
    private var prescriptionsView: DetailsTextView? = null
    private var allergiesView: DetailsTextView? = null
    private var progressBar: ProgressBar? = null
    private lateinit var binding: DetailsBinding

    private var presenter: MedicalInfoPresenter? = null
    /**
     * A PublishSubject delivers only to current subscribers, so a save emitted before the
     * presenter subscribes is lost.
     */
    private val saveEvents: PublishSubject<SaveProfileEvent> = PublishSubject.create()
    private val disposables: ArrayList<Disposable> = arrayListOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        binding = DetailsBinding.inflate(inflater, container, false)
        bindViews(binding)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.disposeAll()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        presenter = MedicalInfoPresenterImpl(
            view = this,
            lifecycle = lifecycle,
            helper = SdkCertSharedPrefs(requireContext())
        )
        showToolbarWithTitle(R.string.medical_info_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nothing is subscribed when the presenter is null, because addIfNotNull then skips the
        // null subscription.
        disposables.addIfNotNull(
            presenter?.getSaveProfileResults()?.subscribe { result ->
                when (result) {
                    is SaveProfileResult.InProgress -> setLoading(true)
                    is SaveProfileResult.Success -> {
                        // The progress bar is hidden on Success and on Failure. A Failure shows its
                        // message, or the default text when errorMessage is null.
                        setLoading(false)
                        onSaveSuccess()
                    }
                    is SaveProfileResult.Failure -> {
                        setLoading(false)
                        showToast(
                            result.errorMessage ?: getString(R.string.save_profile_error)
                        )
                    }
                    else -> Logger.d("Unhandled event: $result")
                }
            }
        )
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            // Announced before the bar appears, so screen-reader users hear that saving has
            // started.
            progressBar?.announceForAccessibility(getString(R.string.saving_profile))
            progressBar?.show()
        } else {
            progressBar?.hide()
        }
    }

    private fun bindViews(binding: DetailsBinding?) {
        // Row mapping: detailsOne is the PCP row, detailsTwo is history, detailsThree is
        // prescriptions and detailsFour is allergies. Listeners are attached only after all four
        // rows are assigned.
        binding?.let {
            allergiesView = it.detailsFour
            historyView = it.detailsTwo
            prescriptionsView = it.detailsThree
            pcpView = it.detailsOne
            progressBar = it.progressBar
            setClickListeners()
        }
    }

    private fun setClickListeners() {
        pcpView?.setOnClickListener { showEditDialog(Field.MED_PCP) }
        historyView?.setOnClickListener { showEditDialog(Field.MED_HISTORY) }
        allergiesView?.setOnClickListener { showEditDialog(Field.MED_ALLERGIES) }
        prescriptionsView?.setOnClickListener { showEditDialog(Field.MED_MEDICATIONS) }
    }

    private fun showEditDialog(field: Field) {
        // Does nothing when the fragment is detached (context is null) or before onViewCreated has
        // created the presenter. This covers taps between view creation and presenter setup.
        context?.let { ctx ->
            presenter?.let { settingsPresenter ->
                val dialog = ProfileFieldDialogBuilder(ctx, field, this)
                dialog.setTitle(field.resId)
                when (field) {
                    Field.MARKETING_MESSAGES -> {
                        val value = when (field.name) {
                            "Yes" -> getString(R.string.yes)
                            "No" -> getString(R.string.no)
                            else -> ""
                        }
                        dialog.setValueAndHint(value, getString(field.resId))
                    }
                    else -> dialog.setValueAndHint(
                        settingsPresenter.getFieldValue(field),
                        getString(field.resId)
                    )
                }
                dialog.build().show()
            }
        }
    }

    private fun showToast(s: String) = Toast.makeText(context, s, Toast.LENGTH_SHORT).show()

    fun onSaveSuccess() {
        Toast.makeText(context, getString(R.string.save_profile_success), Toast.LENGTH_SHORT).show()
    }

    /**
     * Fills the prescriptions row.
     */
    override fun setPhoneNumber(prescriptions: String) {
        prescriptionsView?.details?.text = prescriptions
    }

    //region SettingsInteractionListener Methods
    override fun onFieldChanged(field: Field) {
        Logger.d("onEdit triggered for ${field.name} in ${MedicalInfoFragment::class.java.simpleName}")
    }

    override fun onSave(
        field: Field,
        changedValue: String?,
        index: Boolean?,
        daysOfWeek: List<String>?
    ) {
        // index and daysOfWeek are dropped; only the field and its new text reach the presenter.
        saveEvents.onNext(
            SaveProfileEvent(
                field = field,
                string = changedValue
            )
        )
    }
    //endregion

    override fun saveEvents(): Observable<SaveProfileEvent> = saveEvents

    /**
     * Fills the PCP row, which is detailsOne; a null value clears it.
     */
    override fun setEmail(s: String?) {
        pcpView?.details?.text = s
    }

    override fun setAllergies(allergies: String) {
        allergiesView?.details?.text = allergies
    }

    override fun setHistory(conditions: String) {
        historyView?.details?.text = conditions
    }
}

/*
 * Fragment for a form that links a minor dependent. onCreateView builds the presenter first, then
 * inflates the binding and caches its views, so the subtitle can already read the presenter's
 * maximum age. Three text watchers rebuild the consent checkbox label from the first name, last
 * name and birth date fields. Each falls back to a placeholder label or today's date when a field
 * is empty. Submit clicks are exposed as eventStream, and submitForm validates the fields, builds
 * a DependentLinking and hands it to the presenter. The result comes back through
 * showLinkingSuccess or showLinkingError, which end the loading state.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.data.DependentLinking
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.presenter.AddMinorDependentPresenterImpl
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources
import fragments.BaseFragment
import fragments.DatePickerFragment
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import viewbinding.AddMinorDependentBinding
import presenters.MinorDependentPresenter
import com.jakewharton.rxbinding2.view.RxView
import app.ext.announceText
import app.ext.announceTextResource
import app.ext.bindTerms
import app.ext.hasEditTextText
import app.ext.hasTextViewText
import app.ext.isCheckBoxChecked
import app.ext.isNotNullOrBlank
import app.ext.requestAccessibilityFocus
import app.ext.showLongToast
import app.ext.showToolbarWithTitle
import app.ext.textOrEmpty
import logging.Logger

/**
 * Form for linking a minor dependent. Submission is valid only when first name, last name, date of
 * birth, ZIP code and the consent box are all filled or checked.
 */
class AddMinorDependentFragment : BaseFragment(), AddMinorDependentView {

    /**
     * Created in onCreateView. It is nullable, so every call made before then is skipped through
     * the safe call.
     */
    private var presenter: MinorDependentPresenter? = null
    /**
     * Refers to the SdkSession object, whose customer supplies the terms text and the support
     * email address.
     */
    private val sessionSettings = SdkSession
    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    private lateinit var binding: AddMinorDependentBinding

    /**
     * These view references are copied from the binding in bindViews and stay null until then,
     * which is why every access uses a safe call.
     */
    private var subtitleText: TextView? = null
    private var submitButton: CircularProgressButton? = null
    private var firstNameField: EditText? = null
    private var lastNameField: EditText? = null
    private var dobField: TextView? = null
    private var emailField: EditText? = null
    private var consentCheckBox: CheckBox? = null
    private var termsText: TextView? = null

    /**
     * Today's date, formatted once as two-digit month/two-digit day/four-digit year when the
     * fragment is constructed. It stands in for the birth date in the consent label until a date
     * is chosen, and it is not refreshed afterwards.
     */
    private val currentDatePlaceholder = LocalDateTime.now().toString("MM/dd/yyyy")

    /**
     * Null until onViewCreated sets it to the click stream of the submit button.
     */
    override var eventStream: io.reactivex.Observable<Any>? = null

    /**
     * Registered in bindViews after dobField is assigned. If the field already shows a date, the
     * picker opens seeded with the presenter's stored date of birth, parsed from its string form.
     * Otherwise the picker opens with its own default.
     */
    private fun setupDobClickListener() {
        dobField?.setOnClickListener {
            val datePicker = if (dobField?.text?.isNotEmpty() == true) {
                DatePickerFragment(
                    presenter,
                    DateTime.parse(presenter?.dateOfBirth().toString())
                )
            } else {
                DatePickerFragment(presenter)
            }

            datePicker.show(childFragmentManager, "BIRTHDAY-TAG")
        }
    }

    /**
     * Puts the consent label in its blank state: the generic first-name and last-name labels with
     * today's date. It runs on bind and at the end of resetForm.
     */
    private fun updateCheckBoxLabelFor(checkBox: CheckBox?) {
        checkBox?.run {
            setCheckBoxLabel(
                this,
                getString(StringIds.profile_field_first_name),
                getString(StringIds.profile_field_last_name),
                currentDatePlaceholder
            )
        }
    }

    /**
     * Each watcher takes its own field's new text from s, which is passed as typed even when
     * empty, and reads the other two fields, replacing empty ones with placeholders. For example,
     * typing "Ana" with no last name and no date gives "Ana <last-name label> born <today>".
     */
    private fun addTextWatchers() {
        dobField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            // This also fires when showDateOfBirth fills the field and when resetForm clears it.
            // In the clearing case s is empty, so the date part of the label is blank until
            // resetForm rebuilds the label.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val firstName = if (firstNameField?.text.isNullOrEmpty()) {
                    getString(StringIds.profile_field_first_name)
                } else {
                    firstNameField?.text
                }

                val lastName = if (lastNameField?.text.isNullOrEmpty()) {
                    getString(StringIds.profile_field_last_name)
                } else {
                    lastNameField?.text
                }

                setCheckBoxLabel(
                    consentCheckBox,
                    firstName.toString(),
                    lastName.toString(),
                    s.toString()
                )
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        })

        firstNameField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val date = if (dobField?.text.isNullOrEmpty()) {
                    currentDatePlaceholder
                } else {
                    dobField?.text
                }

                val lastName = if (lastNameField?.text.isNullOrEmpty()) {
                    getString(StringIds.profile_field_last_name)
                } else {
                    lastNameField?.text
                }

                // Because s is used as typed, clearing the first name leaves it blank in the label
                // instead of showing the placeholder.
                setCheckBoxLabel(consentCheckBox, s.toString(), lastName.toString(), date.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        })

        lastNameField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val date = if (dobField?.text.isNullOrEmpty()) {
                    currentDatePlaceholder
                } else {
                    dobField?.text
                }

                val firstName = if (firstNameField?.text.isNullOrEmpty()) {
                    getString(StringIds.profile_field_first_name)
                } else {
                    firstNameField?.text
                }

                setCheckBoxLabel(consentCheckBox, firstName.toString(), s.toString(), date.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        })
    }

    /**
     * Wraps "first last born date" into the consent string resource. A null checkbox leaves
     * nothing to update.
     */
    private fun setCheckBoxLabel(
        checkbox: CheckBox?,
        firstName: String,
        lastName: String,
        dob: String
    ) {
        checkbox?.text = getString(StringIds.minor_dependent_consent_label, "$firstName $lastName born $dob")
    }

    private fun clearEditText(field: EditText?) {
        field?.text?.clear()
    }

    private fun clearTextView(field: TextView?) {
        // Setting the text to an empty string fires the birth date watcher.
        field?.text = ""
    }

    /**
     * Runs from the "add another" button in the success dialog. Each clear fires its field's
     * watcher, so after the date is cleared the label reads "<first label> <last label> born "
     * with an empty date. The final updateCheckBoxLabelFor call restores today's date.
     */
    private fun resetForm() {
        clearEditText(firstNameField)
        clearEditText(lastNameField)
        clearTextView(dobField)
        clearEditText(emailField)
        consentCheckBox?.isChecked = false
        updateCheckBoxLabelFor(consentCheckBox)
    }

    /**
     * Uses the customer's support email when it is not blank, and otherwise the default support
     * email resource. Both branches are arrays, typed as Serializable for putExtra.
     */
    private fun sendSupportEmail() {
        // EXTRA_EMAIL expects an array of addresses
        val mail: Serializable? = if (sessionSettings.customer?.supportEmail.isNotNullOrBlank())
            arrayOf(sessionSettings.customer?.supportEmail)
        else
            arrayOf(getString(StringIds.default_support_email))

        // ACTION_SENDTO with a "mailto:" URI limits the handlers to email apps.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "*/*"
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, mail)
        // When no app can handle the intent, the exception is only logged and the user sees
        // nothing.
        try {
            // start email intent
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.instance.error("Email client not found on user's device.")
        }
    }

    /**
     * The order matters. Each view must be assigned before a listener is attached to it, because
     * the safe calls would otherwise skip registration without any error. The presenter must
     * already exist for the subtitle, and the watchers are added last, after the initial label is
     * set.
     */
    private fun bindViews(viewBinding: AddMinorDependentBinding) {
        subtitleText = viewBinding.subtitleText
        // Fills the subtitle with the presenter's maximum dependent age.
        subtitleText?.text = getString(StringIds.minor_dependent_subtitle, presenter?.maxDependentAge())
        firstNameField = viewBinding.firstNameInput
        lastNameField = viewBinding.lastNameInput
        emailField = viewBinding.emailInput
        consentCheckBox = viewBinding.consentCheckBox
        updateCheckBoxLabelFor(consentCheckBox)
        dobField = viewBinding.dobInput
        termsText = viewBinding.termsText
        bindTerms(termsText, sessionSettings.customer)
        setupDobClickListener()

        submitButton = viewBinding.submitButton
        addTextWatchers()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must come before bindViews, which reads maxDependentAge from the presenter. The
        // presenter gets this view, the fragment lifecycle and a certificate store backed by
        // shared preferences.
        presenter = AddMinorDependentPresenterImpl(
            this,
            lifecycle,
            certStore = SdkCertSharedPrefs(requireContext())
        )
        binding = AddMinorDependentBinding.inflate(inflater, container, false)
        bindViews(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showToolbarWithTitle(StringIds.minor_dependent_title)

        // Requires submitButton to have been bound by onCreateView; a null value fails this cast.
        eventStream = RxView.clicks(submitButton as Button)
    }

    /**
     * Ends loading and shows a dialog that cannot be cancelled, so the user must choose. "Add
     * another" resets the form for a new entry, while "close" dismisses the dialog and pops this
     * fragment off the back stack.
     */
    override fun showLinkingSuccess() {
        Logger.instance.info("Dependent linking success")
        setLoading(false)
        AlertDialog.Builder(requireContext(), StyleResources.DialogTheme)
            .setTitle(StringIds.minor_dependent_success_alert_title)
            .setMessage(getString(StringIds.minor_dependent_success_alert_body))
            .setCancelable(false)
            .setPositiveButton(StringIds.add_another) { _, _ -> resetForm() }
            .setNegativeButton(StringIds.close) { dialog, _ ->
                dialog.dismiss()
                parentFragmentManager.popBackStack()
            }.show()
    }

    /**
     * Ends loading and shows the message the presenter passes in. "Contact support" opens an email
     * draft through sendSupportEmail.
     */
    override fun showLinkingError(errorMessage: String) {
        Logger.instance.error("Dependent linking error. Unable to link minor dependent")
        setLoading(false)
        AlertDialog.Builder(requireContext(), StyleResources.DialogTheme)
            .setTitle(StringIds.minor_dependent_error_alert_title)
            .setMessage(errorMessage)
            .setPositiveButton(StringIds.contact_support) { _, _ -> sendSupportEmail() }
            .setNegativeButton(StringIds.close) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Loading is switched on and announced before validation. When the form is valid, loading
     * stays on until showLinkingSuccess or showLinkingError turns it off. When it is invalid,
     * loading is turned off right after the toast.
     */
    override fun submitForm() {
        setLoading(true)
        submitButton?.let { announceTextResource(it, StringIds.loading) }
        if (isFormValid()) {
            val firstName = firstNameField.textOrEmpty ?: ""
            val lastName = lastNameField.textOrEmpty ?: ""
            // The birth date comes from the presenter's stored value, not from the text shown in
            // dobField.
            val dob = presenter?.dateOfBirth().toString()
            val email = emailField.textOrEmpty ?: ""
            // isFormValid has already required the box to be checked, so this value is true here.
            val isValid = isCheckBoxChecked(consentCheckBox)
            val dependentInfo = DependentLinking(firstName, lastName, dob, email, isValid)
            presenter?.linkDependent(dependentInfo)
        } else {
            showLongToast(getString(StringIds.required_fields_error_toast))
            setLoading(false)
        }
    }

    /**
     * Setting the text triggers the birth date watcher, which updates the consent label. The date
     * is then announced and accessibility focus moves to the field for screen readers.
     */
    override fun showDateOfBirth(date: String) {
        dobField?.setText(date)
        dobField?.announceText(date)
        dobField?.let { requestAccessibilityFocus(it) }
    }

    /**
     * Disables the button while loading, so it cannot be tapped again until loading ends, and
     * switches between its progress animation and normal state.
     */
    fun setLoading(loading: Boolean) {
        submitButton?.isEnabled = loading.not()
        if (loading) {
            submitButton?.startAnimation()
        } else {
            submitButton?.revertAnimation()
        }
    }

    /**
     * Every check must pass, and evaluation stops at the first one that fails. The fields checked
     * are first name, last name, birth date, the email field and the consent box.
     */
    fun isFormValid(): Boolean {
        return hasEditTextText(firstNameField) &&
                hasEditTextText(lastNameField) &&
                hasTextViewText(dobField) &&
                hasEditTextText(emailField) &&
                isCheckBoxChecked(consentCheckBox)
    }

    companion object
}

/*
 * Shows the account-deletion confirmation screen and passes its button taps to a presenter, which
 * answers through the AccountDeletionView callbacks. onCreateView inflates the binding and wires
 * the views. Until then the nullable view fields are null, so setLoading finds no buttons to
 * change. The delete button calls the presenter, cancel runs the activity's back handling, and the
 * legal text comes from the session's current customer. logOut finishes the hosting activity with
 * a result, and showErrorAlert opens a themed dialog.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.presenter.AccountDeletionPresenterImpl
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources
import fragments.BaseFragment
import session.Session2
import viewbinding.AccountDeletionBinding
import presenters.AccountDeletionPresenter
import logging.Logger
import app.ext.inject
import app.ext.finishWithResult
import app.ext.hide
import app.ext.show
import app.ext.showToolbarWithTitle

class AccountDeletionFragment : BaseFragment(), AccountDeletionView {

    private val session: Session2 = SdkSession
    /**
     * Built at field initialisation, with this fragment as its view and the fragment's lifecycle.
     */
    private var presenter: AccountDeletionPresenter = AccountDeletionPresenterImpl(this, lifecycle)
    private var submitButton: CircularProgressButton? = null
    private var cancelButton: Button? = null
    private var legalText: TextView? = null

    private fun bindViews(binding: AccountDeletionBinding) {
        submitButton = binding.deleteButton
        submitButton?.setOnClickListener {
            presenter.onDeleteButtonPressed()
        }

        cancelButton = binding.cancelButton
        cancelButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        legalText = binding.legalText
        // Null when the session has no customer or that customer has no legal text.
        legalText?.text = session.customer?.deleteAccountLegalText
    }

    override fun logOut() {
        // requireActivity throws IllegalStateException once the fragment is detached; that case is
        // only logged, so no activity is finished.
        try {
            requireActivity().finishWithResult(true)
        } catch (e: IllegalStateException) {
            Logger.error("Unable to log out the user!")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // inject runs on every attach, before any view exists.
        inject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = AccountDeletionBinding.inflate(inflater, container, false)
        bindViews(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarWithTitle(StringIds.delete_account_title)
    }

    /**
     * While loading, the submit button plays its progress animation, a loading message is
     * announced for accessibility services, and cancel is hidden; turning loading off reverts the
     * animation and shows cancel again.
     */
    override fun setLoading(enabled: Boolean) {
        if (enabled) {
            submitButton?.announceForAccessibility(getString(StringIds.loading))
            submitButton?.startAnimation()
            cancelButton?.hide()
        } else {
            submitButton?.revertAnimation()
            cancelButton?.show()
        }
    }

    override fun showErrorAlert(message: String?) {
        // requireContext throws IllegalStateException when the fragment is detached; the dialog is
        // then skipped and the failure only logged.
        try {
            val safeMessage = message ?: ""
            val dialog = AlertDialog.Builder(requireContext(), StyleResources.alert_dialog_theme)
                .setTitle(getString(StringIds.error_title))
                .setCancelable(true)
                .setPositiveButton(StringIds.ok) { di, _ ->
                    di.dismiss()
                }
                .setMessage(safeMessage)
                .create()

            dialog.show()
        } catch (e: IllegalStateException) {
            Logger.error("Unable to show error alert")
        }
    }
}

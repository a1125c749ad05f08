package verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ext.disposeAll
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.widgets.subscriberverification.presenter.SubscriberVerificationPresenterImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import viewevents.SubscriberVerificationViewEvent
import views.SubscriberVerificationView

/**
 * Asks for the subscriber id of the plan that waits for insurance verification and checks it;
 * closes once the server reports the benefits verified.
 */
class SubscriberVerificationDialog : DialogFragment(), SubscriberVerificationView {
    private val disposables = ArrayList<Disposable>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.subscriber_verification_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = SubscriberVerificationPresenterImpl(viewLifecycleOwner.lifecycle, this)
        val input = view.findViewById<EditText>(R.id.input_text)
        val submit = view.findViewById<Button>(R.id.submit_button)
        val progress = view.findViewById<ProgressBar>(R.id.progress_bar)
        val status = view.findViewById<TextView>(R.id.status_text)
        submit.setOnClickListener { presenter.checkBenefits(input.text.toString().trim()) }
        disposables.add(presenter.events.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            when (event) {
                is SubscriberVerificationViewEvent.ShowMessage -> status.setText(event.resId)
                is SubscriberVerificationViewEvent.SetLoading -> {
                    progress.visibility = if (event.loading) View.VISIBLE else View.GONE
                    submit.isEnabled = !event.loading
                }
                is SubscriberVerificationViewEvent.ShowError -> status.text = event.message
                SubscriberVerificationViewEvent.Failed -> status.setText(R.string.subscriber_verification_failed)
                SubscriberVerificationViewEvent.Completed -> dismiss()
                else -> {}
            }
        })
    }

    override fun onDestroyView() {
        disposables.disposeAll()
        super.onDestroyView()
    }

    override fun loadingMessageResId() = R.string.subscriber_verification_loading

    companion object {
        fun show(fragmentManager: FragmentManager) {
            SubscriberVerificationDialog().show(fragmentManager, "subscriber_verification")
        }
    }
}

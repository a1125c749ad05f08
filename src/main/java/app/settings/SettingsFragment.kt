/*
 * Shows the settings list and routes each tapped entry to a sub-screen, a system screen or a
 * sign-out prompt. The presenter's items stream is subscribed in onViewCreated, and each emission
 * replaces the adapter's rows wholesale. Taps arrive through onListItemSelected, the
 * ListItemListener callback. It pushes a sub-fragment onto the parent fragment manager's back
 * stack, fires an intent, or asks for sign-out confirmation. transform lets SettingsItemMapper
 * rewrite item types using the fragment's context, and the toolbar title is set on view creation
 * and resume and cleared on stop.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.ListItemViewType
import com.welnevan.androidsdk.settings.presenter.SettingsPresenterImpl
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources
import com.welnevan.androidsdk.R.id as ViewIds
import debug.DebugSettingsFragment
import fragments.BaseFragment
import app.ext.SettingsItemMapper
import app.ext.clearToolbar
import app.ext.disposeAll
import app.ext.finishWithResult
import app.ext.isNotNullOrBlank
import app.ext.showToolbarWithTitle
import presenters.SettingsPresenter
import io.reactivex.disposables.Disposable

class SettingsFragment : BaseFragment(), ItemTransformer, ListItemListener {
    /**
     * Built at construction with this fragment and its lifecycle; its items stream feeds the list
     * in subscribe.
     */
    private val presenter: SettingsPresenter = SettingsPresenterImpl(this, lifecycle)
    /**
     * Holds the items subscription; cleared at the start of each subscribe and in onDestroy.
     */
    private val subscriptions = ArrayList<Disposable>()
    private val session = SdkSession
    /**
     * Starts empty, so rows appear only after the first items emission.
     */
    private val adapter = ListAdapter(this, emptyList())


      /**
       * Opens the system language settings screen.
       */
      private fun openLocaleSettings() {
          val intent = Intent(Settings.ACTION_LOCALE_SETTINGS)
          startActivity(intent)
       }

       /**
        * Looked up on every access; view!! throws NullPointerException outside the span between
        * onCreateView and onDestroyView.
        */
       private val settingsList: RecyclerView
          get() = view!!.findViewById(ViewIds.settings_list)
        /**
         * Replaces the content of fragment_container in the parent fragment manager and records
         * the change on the back stack, so Back returns to this list. The class name serves as
         * both tag and back-stack name, e.g. ProfileInfoFragment gives
         * app.settings.ProfileInfoFragment.
         */
        private fun showFragment(fragment: Fragment) {
          val tag = fragment.javaClass.name
          parentFragmentManager.beginTransaction()
          .replace(ViewIds.fragment_container, fragment, tag)
        .addToBackStack(tag)
        .commit()
        }

      private fun openTermsOfService() {
           // Falls back to the bundled terms URL when the customer has none
           val url = if (session.customer?.termsOfServiceUrl.isNotNullOrBlank()) {
            session.customer?.termsOfServiceUrl
        } else {
            getString(StringIds.terms_of_service_url)
        }

        // ACTION_VIEW leaves the choice of app that opens the URL to the system.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun showSignOutDialog() {
        // Without a context no dialog is shown.
        context?.let {
            val dialog = AlertDialog.Builder(it, StyleResources.alert_dialog_theme)
                .setTitle(getString(StringIds.sign_out_title))
                .setCancelable(true)
                .setPositiveButton(StringIds.sign_out_confirm) { _, _ ->
                    if (activity != null) {
                        requireActivity().finishWithResult()
                    }
                }
                .setNegativeButton(StringIds.sign_out_cancel) { di, _ ->
                    di.dismiss()
                }
                .setMessage(getString(StringIds.sign_out_message))
                .create()

            dialog.show()
        }
    }

    override fun onListItemSelected(type: ListItemViewType) {
        // Each tap builds a fresh fragment instance; types not listed here do nothing.
        when (type) {
            ListItemViewType.PROFILE -> {
                showFragment(ProfileInfoFragment())
            }
            ListItemViewType.MEDICAL -> {
                showFragment(MedicalInfoFragment())
            }
            ListItemViewType.INSURANCE -> {
                showFragment(InsuranceFragment())
            }
            ListItemViewType.TOS -> {
                openTermsOfService()
            }
            ListItemViewType.FAMILY -> {
                showFragment(FamilyFragment())
            }
            ListItemViewType.SIGN_OUT -> {
                showSignOutDialog()
            }
            ListItemViewType.SUPPORT  -> {
                val fragment = SupportInfoFragment()
                showFragment(fragment)
            }
            ListItemViewType.DEBUG -> {
                showFragment(DebugSettingsFragment())
            }
            ListItemViewType.DELETE_MY_ACCOUNT -> {
                showFragment(AccountDeletionFragment())
            }
            ListItemViewType.LANGUAGE -> {
                openLocaleSettings()
            }
            else -> { }
        }
    }

    override fun transform(listItemViewType: ListItemViewType): ListItemViewType {
        // requireContext throws IllegalStateException if this runs while the fragment is detached.
        return SettingsItemMapper.map(requireContext(), listItemViewType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_settings, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the items subscription when the fragment itself is destroyed.
        subscriptions.disposeAll()
    }

    override fun onResume() {
        super.onResume()
        // onStop clears the toolbar, so the title is set again whenever the fragment returns to
        // the foreground.
        showToolbarWithTitle(StringIds.settings_title)
    }

    override fun onStop() {
        super.onStop()
        clearToolbar()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        settingsList.adapter = adapter
        settingsList.setLayoutManager(LinearLayoutManager(context))
        // The view is rebuilt when this fragment returns from the back stack, so onViewCreated and
        // subscribe can run several times.
        subscribe()
        showToolbarWithTitle(StringIds.settings_title)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun subscribe() {
        // Disposes any earlier subscription first, so repeated view creation keeps a single active
        // one.
        subscriptions.disposeAll()
        subscriptions.add(presenter.items.subscribe {
            // Each emission replaces the whole list and redraws every row; the lint annotation
            // silences the warning about notifyDataSetChanged.
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
    }

    companion object

}

/*
 * Runs a lock screen that collects a PIN through one text field and shows its progress on a
 * three-page pager: entry, confirm and loading. Text changes in the field are exposed as a PinCode
 * stream. The presenter, built with this view, emits results that are observed on the main thread.
 * onPinEntryResult sends each result to acceptance, the confirm step or error handling, then
 * updates the pager from the result's code. showLockScreen must be called to reset the prompt,
 * subscribe to results and resume the presenter.
 */
package com.welnevan.android.auth.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.PagerAdapter
import auth.PinCode
import auth.Route
import auth.Route.NamedRoute
import auth.Route.NamedRoute.Help
import auth.Route.NamedRoute.Inbox
import auth.Route.NamedRoute.Login
import auth.Route.NamedRoute.Logout
import auth.Route.NamedRoute.Onboarding
import auth.Route.NamedRoute.Profile
import auth.Route.NamedRoute.Stream2
import auth.Route.NamedRoute.Stream
import auth.Route.Stream1
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.presenter.PasscodePresenterImp
import com.welnevan.android.auth.view.widgets.PasscodeViewPager
import com.welnevan.mpc.android.R
import databinding.LockScreenBinding
import io.reactivex.disposables.Disposable
import app.ext.announceTextResource
import app.ext.disposeAll
import io.reactivex.Observable
import logging.Logger
import logout.LogoutListener
import app.passcode.PasscodeEntryView
import app.passcode.PasscodeLoadingView
import app.passcode.PinEnteredSource
import app.presenter.PresenterView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import app.core.AuthSession
import devicestate.DeviceState
import terms.TermsScreen

/**
 * Custom view for the lock screen and passcode entry.
 *
 * This view handles creating and confirming a new passcode as well as entering
 * an existing one. Call [showLockScreen] to display the view and start accepting input.
 */
class LockScreenView(
  context: Context,
  attrs: AttributeSet?
) : NestedScrollView(context, attrs), PinEnteredSource {
  /**
   * Called when the logout button is clicked; while null, the click does nothing.
   */
  var logoutListener: LogoutListener? = null

  /**
   * Page 0 of the pager; its title switches between the create, enter and confirm texts as the
   * flow moves on.
   */
  private val primaryPinField: PasscodeEntryView = PasscodeEntryView(context)
  /**
   * Page 1 of the pager; setUp titles it once as the confirm prompt and hides its caption.
   */
  private val confirmPinField: PasscodeEntryView =
    PasscodeEntryView(context)
  /**
   * Property initializers run in declaration order before the init block, so the presenter is
   * built while pinField is still null.
   */
  private val presenter: PresenterView = PasscodePresenterImp(
    mvpView = this
  )

  /**
   * Bound in setUp during inflation; every later use is null-safe.
   */
  private var pinField: EditText? = null
  private var focusLayout: ConstraintLayout? = null
  private var pager: PasscodeViewPager? = null
  private var logoutButton: Button? = null
  private val subscriptions = ArrayList<Disposable>()
  /**
   * Built before the init block runs, so the two entry fields above already exist when the adapter
   * collects its pages.
   */
  private val pagerAdapter = PasscodePagerAdapter()
  private val session: AuthSession = AppSession

  init {
    inflateLayout(context)
  }

  /**
   * Emits one PinCode with the field's full current text after each change, so a setText("")
   * elsewhere also emits an empty code. Returns an empty stream if the layout has not been
   * inflated.
   */
  override fun getPinEnteredStream(): Observable<PinCode> {
    val pin = pinField
    if (pin != null) {
      return RxTextView.afterTextChangeEvents(pin)
        .map { mapToPinEntry(it) }
    }
    return Observable.empty()
  }

  private fun mapToPinEntry(event: TextViewAfterTextChangeEvent): PinCode {
    return PinCode(
      event.editable()
        .toString()
    )
  }

  private fun showRootedDialog() {
    AlertDialog
      .Builder(context)
      .setTitle(R.string.signin_signout_prompt_title)
      .setMessage(R.string.signin_rooted_disclaimer)
      .setCancelable(false)
      .setPositiveButton("OK") { _, _ -> signOut() }
      .show()
  }

  private fun showDoctorAlert() {
    AlertDialog
      .Builder(context)
      .setMessage(R.string.signin_doctor_alert)
      .setPositiveButton(R.string.signin_docter_alert_button) { dialog, _ -> dialog.dismiss() }
      .show()
  }

  /**
   * Maps each error route to feedback. Onboarding and Profile restore the create title. Inbox
   * signs out. Stream2 and Help only show dialogs and leave the pager where it is.
   */
  private fun handlePinError(error: NamedRoute) {
    val integer = R.string.lock_screen_accessibility_enter
    when (error){
      Onboarding -> {
        Toast.makeText(context, R.string.lock_screen_invalid_pincode_chars, Toast.LENGTH_SHORT)
          .show()
        primaryPinField.setTitleAndDescription(R.string.lock_screen_create, integer)
        resetPinEntry()
      }
      Inbox -> {
        Toast.makeText(context, R.string.lock_screen_too_many_failed_attempts, Toast.LENGTH_SHORT)
          .show()
        signOut()
      }
      Login -> {
        Toast.makeText(context, R.string.lock_screen_incorrect_pin_code, Toast.LENGTH_SHORT)
          .show()
        resetPinEntry()
      }
      Logout -> {
        Toast.makeText(context, R.string.lock_screen_error_encryption, Toast.LENGTH_SHORT)
          .show()
        resetPinEntry()
      }
      Profile -> {
        Toast.makeText(context, R.string.lock_screen_passcodes_did_not_match, Toast.LENGTH_SHORT)
          .show()
        primaryPinField.setTitleAndDescription(R.string.lock_screen_create, integer)
        resetPinEntry()
      }
      Stream2 -> showDoctorAlert()
      Help -> showRootedDialog()
      else -> Logger.log("Unhandled pin code error: $error")
    }
    // The field is cleared for every error except Help, whose dialog cannot be cancelled and ends
    // in signOut.
    if (error != Help) {
      pinField?.setText("")
    }
  }

  private fun inflateLayout(context: Context) {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val binding = LockScreenBinding.bind(
      inflater.inflate(R.layout.widget_lock_screen, this)
    )
    setUp(binding)
  }

  /**
   * Opens TermsScreen only when the context is an Activity; with any other context nothing
   * happens.
   */
  private fun signOut() {
    val act = context
    if (act is Activity) {
      TermsScreen.show(act)
    }
  }

  /**
   * Animates back to page 0 and clears the digit indicators on both fields.
   */
  private fun resetPinEntry() {
    pager?.setCurrentItem(0, true)
    setPinFieldBackgrounds(0)
  }

  /**
   * The field is cleared before the pager moves to page 1, so confirmation starts from zero
   * digits.
   */
  private fun showPinConfirm() {
    primaryPinField.setTitleAndDescription(
      R.string.lock_screen_confirm,
      R.string.lock_screen_accessibility_confirm
    )
    pinField?.setText("")
    pager?.setCurrentItem(1, true)
    announceTextResource(primaryPinField, R.string.lock_screen_accessibility_confirm)
  }

  private fun showInitialPrompt() {
    /*
     * With a valid session the existing passcode is requested, otherwise a new one
     * is created. The text input is reset in both cases.
     */
    if (session.isSessionValid) {
      primaryPinField.setTitleAndDescription(
        R.string.lock_screen_enter,
        R.string.lock_screen_accessibility_enter
      )
      // Only this branch hides the caption; the create branch leaves the caption's visibility as
      // it was.
      primaryPinField.setCaptionVisible(false)
      pinField?.setText("")
      pager?.setCurrentItem(0)
    } else {
      primaryPinField.setTitleAndDescription(
        R.string.lock_screen_create,
        R.string.lock_screen_accessibility_create
      )
      pinField?.setText("")
      pager?.setCurrentItem(0)
    }
  }

  private fun requestKeyboard() {
    // Shows the keyboard 250 ms later through the view's message queue, not at once.
    postDelayed({
      val inputMgr = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputMgr.showSoftInput(pinField, 0)
    }, 250)
  }

  private fun subscribePinResults() {
    // Disposing first means repeated showLockScreen calls leave just one live subscription to
    // presenter events.
    disposeAll(subscriptions)
    subscriptions.add(
      presenter
        .observeEvents()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { onPinEntryResult(it) }
    )
  }

  private fun setPinFieldBackgrounds(pinLength: Int) {
    primaryPinField.setPinLength(pinLength)
    confirmPinField.setPinLength(pinLength)
  }

  /**
   * Display current PIN entry progress.
   * @param pinLength PIN length to display
   */
  private fun setPinProgress(pinLength: Int) {
    setPinFieldBackgrounds(pinLength)
    // A length of 4 or more switches to the loading page (index 2) and announces it. For example,
    // 3 only updates the indicators, while 4 shows the loader.
    if (pinLength >= 4) {
      pager?.setCurrentItem(2, true)
      @Suppress("DEPRECATION")
      announceForAccessibility(context.getString(R.string.lock_screen_loading))
    }
  }

  private fun setUp(binding: LockScreenBinding) {
    logoutButton = binding.logoutButton
    logoutButton?.setOnClickListener {
      val el = logoutListener
      el?.onLogout()
    }
    pinField = binding.pinField
    // IME_ACTION_NONE leaves the keyboard without a submit action, so entry is driven only by text
    // changes.
    pinField?.imeOptions = EditorInfo.IME_ACTION_NONE
    pinField?.requestFocus()
    focusLayout = binding.focusLayout
    focusLayout?.setOnClickListener {
      requestKeyboard()
    }
    confirmPinField.setTitleAndDescription(
      R.string.lock_screen_confirm,
      R.string.lock_screen_accessibility_confirm
    )
    confirmPinField.setCaptionVisible(false)

    pager = binding.pager
    pager?.setAdapter(pagerAdapter)
    // A limit of 3 keeps all three pages attached, so switching between them does not rebuild
    // them.
    pager?.setOffscreenPageLimit(3)
  }

  private fun onPinAccepted() {
    // Subscriptions are disposed before the state changes, so no later presenter event reaches
    // this view after acceptance.
    disposeAll(subscriptions)
    session.setState(DeviceState.Connected)
    pinField?.setText("")
  }

  private fun onPinEntryResult(result: Route) {
    when (result){
      is Stream1 -> {
        onPinAccepted()
      }
      is Stream -> {
        showPinConfirm()
      }
      is NamedRoute -> {
        handlePinError(result)
      }
      else -> {
        Logger.log("Unhandled pin entry result: $result")
      }
    }
    // Runs after every branch, errors included, and passes the result's code to setPinProgress as
    // the PIN length.
    setPinProgress(result.code)
  }

  /**
   * Display the lock screen: resets the prompt, starts listening for PIN entry
   * results and requests the keyboard.
   */
  fun showLockScreen() {
    // Resets the prompt before subscribing, then shows the view and requests the keyboard. The
    // presenter is resumed last, once the listener is in place.
    showInitialPrompt()
    subscribePinResults()
    visibility = VISIBLE
    requestKeyboard()
    pinField?.requestFocus()
    bringToFront()
    presenter.resume()
  }

  /**
   * Serves a fixed list of three views. Their indices 0, 1 and 2 are the ones passed to
   * setCurrentItem for entry, confirm and loading.
   */
  inner class PasscodePagerAdapter : PagerAdapter() {

    private val pages: MutableList<ViewGroup> = ArrayList()

    init {
      pages.add(primaryPinField)
      pages.add(confirmPinField)
      pages.add(PasscodeLoadingView(context))
    }

    override fun destroyItem(
      container: ViewGroup,
      position: Int,
      `object`: Any
    ) {
      // Only detaches the view; it stays in pages so instantiateItem can add the same instance
      // again.
      container.removeView(`object` as View)
    }

    override fun getCount(): Int {
      return pages.size
    }

    override fun instantiateItem(
      container: ViewGroup,
      position: Int
    ): Any {
      // Adds the stored view itself and returns it as the page key, which isViewFromObject then
      // compares with ==.
      container.addView(pages[position])
      return pages[position]
    }

    override fun isViewFromObject(
      view: View,
      obj: Any
    ): Boolean {
      return obj == view
    }

    override fun getPageTitle(position: Int): CharSequence {
      return ""
    }
  }
}

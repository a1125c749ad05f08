/*
 * Builds a scrollable debug panel where a tester picks the backend environment, adds an ephemeral
 * environment by name, and toggles certificate invalidation and auto-recovery. Each change goes to
 * the shared AppSession as an auth event, and the switches also update global flags. The process
 * is then restarted into MainActivity so the new settings apply from startup. The environment list
 * merges a string-array resource with the session's scopes, and the spinner's adapter is rebuilt
 * from it after each ephemeral addition.
 */
package com.welnevan.android.debug

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.ui.binding.DebugOptionsBinding
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.main.view.MainActivity
import com.welnevan.mpc.android.R
import com.jakewharton.processphoenix.ProcessPhoenix
import app.core.AuthSession
import devicestate.DebugCertAutoRecoveryChanged
import devicestate.DebugEnvironmentChanged
import devicestate.DebugEphemeralAdded
import devicestate.DebugInvalidateBakedInCertsChanged
import app.ext.networkEnabled
import app.ext.productionPinning

class DebugSheet(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

  var closeButton: ImageButton? = null
  /**
   * Set by a touch on the spinner and consumed by the next selection. Because of this, selections
   * made through setSelection or adapter changes do not change the environment or restart the app.
   */
  private var userTouched: Boolean = false

  private val settings: AuthSession = AppSession

  /**
   * Recomputed on every access. The resource entries come first, followed by any session scopes
   * not already in the list, because union keeps first-seen order and drops duplicates. When
   * scopes is null, only the resource list is used.
   */
  private val environments: Array<String>
    get() {
      val listOne = context.resources.getStringArray(R.array.debug_environments)
      val settings = settings.scopes
      return settings?.let {
        listOne.union(it).toTypedArray()
      } ?: listOne
    }

  private lateinit var environmentSpinner: Spinner
  private lateinit var addEphemeralButton: Button
  private lateinit var invalidateBakedInCertsSwitch: SwitchCompat
  private lateinit var autoRecoverySwitch: SwitchCompat

  init {
    inflateView(context)
  }

  private fun inflateView(context: Context) {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val binding = DebugOptionsBinding.bind(inflater.inflate(R.layout.bottom_sheet_debug, this))
    setupView(binding)
  }

  @Suppress("UNUSED_PARAMETER")
  private fun onAddEphemeralClick(view: View) {
    val editText = EditText(context)
    showEphemeralDialog(
      R.string.add_ephemeral_title,
      R.string.add_ephemeral_text,
      R.string.add_ephemeral_hint,
      editText
    ) {
      // Reads the text only when OK is pressed, so it holds what the user typed into the dialog.
      applyEphemeralEnvironment(editText.text.toString())
    }
  }

  private fun showEphemeralDialog(
    title: Int,
    message: Int,
    hint: Int,
    text: EditText,
    action: () -> Unit
  ) {
    text.inputType = 1 // InputType.TYPE_CLASS_TEXT
    text.setHint(hint)

    AlertDialog.Builder(context)
      .setTitle(title)
      .setMessage(message)
      .setView(text)
      .setNegativeButton("Close") { dialog, which ->
        dismissDialog(dialog, which)
      }
      .setPositiveButton("OK") { dialog, which ->
        runOnConfirm(action, dialog, which)
      }
      .show()
  }

  private fun runOnConfirm(action: () -> Unit, dialog: DialogInterface, int: Int) {
    action.invoke()
  }

  private fun dismissDialog(dialog: DialogInterface, int: Int) {
    dialog.dismiss()
  }

  private fun applyEphemeralEnvironment(part: String) {
    var noun = part
    val indexToDelete = noun.indexOf('/')
    // Drop everything up to and including the first '/'
    if (indexToDelete > 0) {
      noun = noun.removeRange(0, indexToDelete + 1)
    }
    val newEnv = "https://env-$noun-app.dev.example"
    settings.setAuthEvent(DebugEphemeralAdded(newEnv))
    updateEnvironmentAdapter()
  }

  /**
   * Returns 0 for any non-empty array, since the first element is found at its own position. An
   * empty array throws on the [0] access.
   */
  private fun getDefaultEnvironmentIndex(environments: Array<String>): Int {
    return environments.indexOf(environments[0])
  }

  /**
   * Marks the touch before performClick, so the selection that follows is treated as made by the
   * user.
   */
  private fun onSpinnerTouch(view: View, event: MotionEvent): Boolean {
    userTouched = true
    return view.performClick()
  }

  private fun updateEnvironmentAdapter() {
    val climateAdapter = ArrayAdapter(context, R.layout.spinner_item_debug, environments)
    environmentSpinner.adapter = climateAdapter
  }

  /**
   * Debug menu changes are applied by restarting the app with ProcessPhoenix
   */
  private fun setupView(binding: DebugOptionsBinding) {
    closeButton = binding.closeButton
    environmentSpinner = binding.environmentSpinner
    addEphemeralButton = binding.addEphemeralButton
    invalidateBakedInCertsSwitch = binding.invalidateCertsSwitch
    autoRecoverySwitch = binding.autoRecoverySwitch

    updateEnvironmentAdapter()

    // The onItemSelected callback caused by this selection arrives while userTouched is false, so
    // it causes no restart.
    if (settings.userId != null) {
      // Set our spinner to our current environment
      environmentSpinner.setSelection(environments.indexOf(settings.userId))
    } else {
      // no environment already set, set the first environment
      environmentSpinner.setSelection(getDefaultEnvironmentIndex(environments))
    }

    environmentSpinner.setOnTouchListener { view, event ->
      onSpinnerTouch(view, event)
    }
    addEphemeralButton.setOnClickListener { onAddEphemeralClick(it) }
    environmentSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (userTouched) {
          userTouched = false
          // Stores the chosen entry and then restarts the process into MainActivity. The flag is
          // cleared first, so one touch yields at most one change.
          settings.setAuthEvent(DebugEnvironmentChanged(environmentSpinner.adapter.getItem(position) as String))
          val restartIntent = Intent(context.applicationContext, MainActivity::class.java)
          ProcessPhoenix.triggerRebirth(context, restartIntent)
        }
      }

      override fun onNothingSelected(parent: AdapterView<*>?) { }
    }
    // Each switch gets its initial state before its listener is attached, so setting isChecked
    // here sends no event and triggers no restart. A null session value defaults to false for
    // pinning and to true for the network flag.
    productionPinning = settings.isPinSet ?: false
    invalidateBakedInCertsSwitch.isChecked = productionPinning
    invalidateBakedInCertsSwitch.setOnCheckedChangeListener { button, isSwitched ->
      onInvalidateCertsChanged(button, isSwitched)
    }
    networkEnabled = settings.isOffline ?: true
    autoRecoverySwitch.isChecked = networkEnabled
    autoRecoverySwitch.setOnCheckedChangeListener { button, isSwitched ->
      onAutoRecoveryChanged(button, isSwitched)
    }
  }

  /**
   * Updates the global flag, records the change in the session, then restarts into MainActivity.
   */
  private fun onAutoRecoveryChanged(button: CompoundButton, isSwitched: Boolean) {
    networkEnabled = isSwitched
    settings.setAuthEvent(DebugCertAutoRecoveryChanged(isSwitched))
    val restartIntent = Intent(context.applicationContext, MainActivity::class.java)
    ProcessPhoenix.triggerRebirth(context, restartIntent)
  }

  /**
   * Follows the same sequence as onAutoRecoveryChanged, for the certificate-invalidation switch.
   */
  private fun onInvalidateCertsChanged(button: CompoundButton, isSwitched: Boolean) {
    productionPinning = isSwitched
    settings.setAuthEvent(DebugInvalidateBakedInCertsChanged(isSwitched))
    val restartIntent = Intent(context.applicationContext, MainActivity::class.java)
    ProcessPhoenix.triggerRebirth(context, restartIntent)
  }
}

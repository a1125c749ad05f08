/*
 * Message composer holding a text field, send and attachment buttons and an image preview inflated
 * from view_message_input_bar. User actions leave as RxJava observables, and setters push hint,
 * send state, preview and clearing back in. Child views are looked up by id on each access, so
 * they are only reachable after the constructor's inflation.
 */
package com.welnevan.androidsdk.eventstream.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds
import io.reactivex.Observable
import app.ext.hide
import app.ext.show

class MessageInputBar : ConstraintLayout {

  /**
   * The initializer writes the field without running this setter, so the button keeps its layout
   * visibility until the property is first assigned.
   */
  var showAttachmentButton: Boolean = true
    set(value) {
      if (value) getButtonSendFile().show() else getButtonSendFile().hide()
      field = value
    }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(LayoutIds.view_message_input_bar, this)
  }

  private fun getEditTextMessage(): EditText = findViewById(ViewIds.et_message)

  /**
   * Each read builds a new observable. On subscribe it first emits the field's current text, then
   * each later change.
   */
  val textChangeEvents: Observable<TextViewTextChangeEvent>
    get() = RxTextView.textChangeEvents(getEditTextMessage())

  val sendEvents: Observable<String>
    get() {
      // The text is read when the click arrives. The field is not cleared here, so callers call
      // clearText after sending.
      return RxView.clicks(getButtonSend()).map {
        getEditTextMessage().text.toString()
      }
    }

  private fun getButtonSend(): ImageButton = findViewById(ViewIds.btn_send)

  private fun getButtonSendFile(): ImageButton = findViewById(ViewIds.btn_send_file)

  private fun getAttachmentPreview(): ImageView = findViewById(ViewIds.attachment_preview)

  /**
   * Subscribing to a click observable installs the view's click listener, so a second subscription
   * or a later setOnClickListener on the same view replaces the earlier listener.
   */
  val previewClickEvents: Observable<Any>
    get() = RxView.clicks(
      getAttachmentPreview()
    )

  fun setSendEnabled(enabled: Boolean) {
    getButtonSend().isEnabled = enabled
  }

  fun setAttachmentButtonListener(listener: View.OnClickListener) {
    getButtonSendFile().setOnClickListener(listener)
  }

  @SuppressLint("ClickableViewAccessibility")
  fun setEditTextTouchListener(listener: View.OnTouchListener) {
    getEditTextMessage().setOnTouchListener(listener)
  }

  fun setHint(hint: String) {
    getEditTextMessage().hint = hint
  }

  /**
   * A null bitmap hides the preview and also clears the image it held.
   */
  fun setImagePreview(bitmap: Bitmap?) {
    if (bitmap != null) {
      getAttachmentPreview().visibility = View.VISIBLE
    } else {
      getAttachmentPreview().visibility = View.GONE
    }
    getAttachmentPreview().setImageBitmap(bitmap)
  }

  fun clearText() {
    getEditTextMessage().setText("")
  }
}

/*
 * Passcode screen contract: back, clear, submit, retry and dismiss callbacks, plus busy state and
 * error display.
 */
package app.passcode

import sheet.SheetPresenter

interface PasscodeView : SheetPresenter {
  fun onBack()
  fun onClear()
  fun onSubmit()
  fun onRetry()
  fun onDismiss()
  fun onLoadingDone()
  fun setBusy(shouldBeBusy: Boolean)
  fun showError(throwableError: Throwable?)
}

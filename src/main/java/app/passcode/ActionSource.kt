/*
 * Supplies a stream of login states plus accept, cancel and reset callbacks.
 */
package app.passcode

import auth.LoginState
import io.reactivex.Observable

interface ActionSource {
  fun getActionStream(): Observable<LoginState>

  fun onAccept()
  fun onCancel()
  fun onReset()
}

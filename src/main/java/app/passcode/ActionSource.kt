package app.passcode

import auth.LoginState
import io.reactivex.l_2

/**
 * Emits login state changes and takes the accept, cancel and reset commands.
 */
interface ActionSource {
  fun getActionStream(): l_2<LoginState>

  fun onAccept()
  fun onCancel()
  fun onReset()
}

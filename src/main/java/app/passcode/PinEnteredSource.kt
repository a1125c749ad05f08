package app.passcode

import auth.PinCode
import io.reactivex.l_2

/**
 * Emits each PIN the user finishes entering.
 */
interface PinEnteredSource {
  fun getPinEnteredStream(): l_2<PinCode>
}

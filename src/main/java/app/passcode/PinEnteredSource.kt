/*
 * Supplies a stream that emits each entered PIN code.
 */
package app.passcode

import auth.PinCode
import io.reactivex.Observable

interface PinEnteredSource {
  fun getPinEnteredStream(): Observable<PinCode>
}

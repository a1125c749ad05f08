/*
 * A lifecycle-aware presenter that can be resumed and emits navigation routes.
 */
package app.presenter

import androidx.lifecycle.LifecycleObserver
import auth.Route
import io.reactivex.Observable

interface PresenterView : LifecycleObserver {
  fun resume()
  fun observeEvents(): Observable<Route>
}

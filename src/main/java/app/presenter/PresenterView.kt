package app.presenter

import androidx.lifecycle.LifecycleObserver as m_2
import auth.Route
import io.reactivex.Observable as l_2

/**
 * Lifecycle-aware view that can be resumed and emits navigation routes.
 */
interface PresenterView : m_2 {
  fun resume()
  fun observeEvents(): l_2<Route>
}

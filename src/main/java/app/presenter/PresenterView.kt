package app.presenter

import androidx.lifecycle.m_2
import auth.Route
import io.reactivex.l_2

/**
 * Lifecycle-aware view that can be resumed and emits navigation routes.
 */
interface PresenterView : m_2 {
  fun resume()
  fun observeEvents(): l_2<Route>
}

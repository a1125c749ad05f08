package app.presenter

import androidx.lifecycle.LifecycleObserver as m_2
import auth.LoginState
import coroutines.CoroutineScope
import coroutines.Job

/**
 * Submitting a selection returns a Job so callers can await or cancel it.
 */
interface AssessmentContract : m_2, CoroutineScope {
  fun submitSelection(action: LoginState.Selection): Job
}

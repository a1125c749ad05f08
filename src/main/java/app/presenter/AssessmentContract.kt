/*
 * A lifecycle-aware coroutine scope that submits a native login selection and returns the
 * resulting Job.
 */
package app.presenter

import androidx.lifecycle.LifecycleObserver
import auth.LoginState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

interface AssessmentContract : LifecycleObserver, CoroutineScope {
  fun submitSelection(action: LoginState.NativeLogin): Job
}

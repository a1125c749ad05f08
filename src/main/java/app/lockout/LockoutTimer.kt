/*
 * Runs one delayed lock action at a time. startTimer schedules the action on a coroutine to run
 * after LOCKOUT_DELAY_MS. cancelTimer stops a pending action, and so does a later startTimer call.
 */
package app.lockout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class LockoutTimer {
  private var timerJob: Job? = null
  private val job = Job()

  private val scope = CoroutineScope(Dispatchers.Default + job)

  companion object {
    private const val LOCKOUT_DELAY_MS = 20_000L
  }

  private fun launchTimer(timeout: Long = LOCKOUT_DELAY_MS, action: () -> Unit): Job =
      scope.launch(Dispatchers.IO) {
        Timber.d("Starting App lockout timer...")
        delay(timeout)
        action.invoke()
      }

  fun cancelTimer() {
    Timber.d("Ending timer...")
    timerJob?.cancel()
  }

  fun startTimer(action: () -> Unit) {
    // Each call cancels the previous job before replacing it, so only the latest timer stays active.
    timerJob?.cancel()
    timerJob =
        launchTimer {
          Timber.d("20 seconds have passed. Locking app...")
          action.invoke()
          cancelTimer()
        }
    timerJob?.start()
  }
}

/*
 * Calls the listener once, three seconds after start, and does nothing on each tick. restart
 * cancels any pending countdown first, so only the new countdown reports expiry.
 */
package app.chat

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class TimeoutTimer(private val listener: TimerListener?) : CountDownTimer(
  TimeUnit.SECONDS.toMillis(3), TimeUnit.SECONDS.toMillis(3)
) {
  override fun onFinish() {
    listener?.onExpired()
  }

  override fun onTick(millisUntilFinished: Long) {
  }

  fun restart() {
    cancel()
    start()
  }

  interface TimerListener {
    fun onExpired()
  }
}

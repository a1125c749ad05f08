/*
 * Drives a MorphButton through the ProgressState machine. Calls from outside move the state, and
 * drawState does the drawing for whichever state is current. A start before the first draw is
 * deferred as WAITING_PROGRESS and begins on the next draw. An image that arrives mid-morph waits
 * in WAITING_DONE until advance finishes it.
 */
package app.progress

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import app.button.MorphButton

class ProgressButtonController(private val view: MorphButton) {

    var state: ProgressState = ProgressState.BEFORE_DRAW
        private set

    fun startMorphing() {
        view.isClickable = false
        state = ProgressState.MORPHING
    }

    fun morphWithoutIcon() {
        view.removeIcon()
        view.isClickable = false
        view.setCompoundDrawables(null, null, null, null)
        state = ProgressState.MORPHING
    }

    /**
     * From IDLE the progress starts at once; other states besides BEFORE_DRAW ignore the call.
     */
    fun start() {
        when (state) {
            ProgressState.BEFORE_DRAW -> state = ProgressState.WAITING_PROGRESS
            ProgressState.IDLE -> view.startProgress()
            else -> {
            }
        }
    }

    fun drawState(canvas: Canvas) {
        when (state) {
            // The first draw prepares the text and makes the button idle. WAITING_PROGRESS keeps
            // its state here, and advance is what moves it to PROGRESS.
            ProgressState.BEFORE_DRAW -> {
                state = ProgressState.IDLE
                view.prepareText()
            }
            ProgressState.WAITING_PROGRESS -> {
                view.prepareText()
                view.startProgress()
            }
            ProgressState.PROGRESS -> view.drawProgress(canvas)
            ProgressState.DONE -> view.drawDone(canvas)
            else -> {
            }
        }
    }

    /**
     * Cancelling stops animations but leaves the state as it is; reset returns it to IDLE.
     */
    fun cancel() {
        when (state) {
            ProgressState.WAITING_DONE, ProgressState.DONE, ProgressState.STOPPED -> {
                view.cancelAnimation()
            }
            ProgressState.PROGRESS -> {
                view.stopProgress()
                view.cancelAnimation()
            }
            ProgressState.MORPHING -> {
                view.stopMorphing()
                view.cancelAnimation()
            }
            else -> {
            }
        }
    }

    fun reset() {
        view.isClickable = true
        view.restoreIcon()
        state = ProgressState.IDLE
    }

    fun advance() {
        state = when (state) {
            ProgressState.WAITING_DONE -> {
                // Handler() binds to the calling thread's Looper, so advance must run on a Looper
                // thread. The text is restored 50 ms after DONE is set.
                Handler().postDelayed(
                    {
                        view.restoreText()
                    }, 50L
                )
                ProgressState.DONE
            }
            ProgressState.WAITING_TO_STOP -> ProgressState.STOPPED
            else -> ProgressState.PROGRESS
        }
    }

    fun onImageReady(width: Int, bitmap: Bitmap) {
        view.setImage(width, bitmap)
        state = when (state) {
            ProgressState.PROGRESS -> {
                view.stopProgress()
                view.restoreText()
                ProgressState.DONE
            }
            ProgressState.MORPHING -> ProgressState.WAITING_DONE
            ProgressState.STOPPED -> {
                view.restoreText()
                ProgressState.DONE
            }
            else -> ProgressState.DONE
        }
    }

    /**
     * WAITING_DONE is not counted, even though the morph has not yet finished.
     */
    fun isInProgress(): Boolean = (state == ProgressState.PROGRESS || (state == ProgressState.MORPHING) || (state == ProgressState.WAITING_PROGRESS))
}

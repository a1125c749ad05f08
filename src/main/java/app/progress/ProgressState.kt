/*
 * The states that ProgressButtonController steps a morphing progress button through, from first
 * draw to done.
 */
package app.progress

enum class ProgressState {
    BEFORE_DRAW, IDLE, MORPHING, MORPHING_REVERT, WAITING_PROGRESS, PROGRESS, WAITING_DONE, DONE, WAITING_TO_STOP, STOPPED
}

package presenter

import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps an assessment's answers while its pages are filled in, submits them and reports the
 * user's moves through the form.
 */
interface AssessmentPresenter : LifecycleObserver, CoroutineScope {
    fun getAnswers(): MutableMap<String, Any>

    /** The user leaves the form from page [swipeCount]. */
    fun onExitActionMessage(assessmentName: String, swipeCount: Int)

    /** The user moves on ([isNext]) or back from page [swipeCount]. */
    fun onProductInstreamClick(assessmentName: String, swipeCount: Int, isNext: Boolean)
}

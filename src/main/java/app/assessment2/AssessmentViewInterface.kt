/*
 * View contract handed to the assessment presenter; as a CoroutineScope, implementers also supply
 * the context their launched work runs in.
 */
package app.assessment2

import app.assessment.AssessmentAction
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

interface AssessmentViewInterface : CoroutineScope {
    fun getEvents(): Observable<AssessmentAction>
    fun onAnswerCaptured()
    fun onAssessmentCompleted()
    fun getAnswers(): Map<String, Any>
    fun hideBackButton()
    fun onSubmitError()
    fun getBodyText(): String?
}

/*
 * Calls the survey screen offers: answer events and submissions as Rx streams, plus commands for
 * the done button, paging, dialogs and exit. Implementers also supply the coroutine context.
 */
package dratenex

import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import survey.SurveyStep as SurveySubmission

interface DrateNexView : CoroutineScope {
    fun showDoneButton(show: Boolean)
    fun onSubmitSuccess()
    fun observeEvents(): Observable<Any>
    fun goToNextPage()
    fun onSubmitError()
    fun getSubmissions(): Observable<SurveySubmission>
    fun showSkipDialog()
    fun exitSurvey()
    fun onSurveyCompleted()
}

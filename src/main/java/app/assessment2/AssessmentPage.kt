/*
 * Contract for one pager page: the screen it shows and the stream of actions it emits.
 */
package app.assessment2

import app.assessment.AssessmentAction
import com.welnevan.androidsdk.data.AssessmentScreen
import io.reactivex.Observable

interface AssessmentPage {
    val screen: AssessmentScreen?
    val events: Observable<AssessmentAction>
}

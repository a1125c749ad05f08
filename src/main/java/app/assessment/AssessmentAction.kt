/*
 * Models the two user actions on an assessment: picking answers for one field, and submitting
 * named answers keyed by string.
 */
package app.assessment

import com.welnevan.androidsdk.data.AssessmentField

sealed class AssessmentAction {
  data class SelectAnswer(val field: AssessmentField, val answer: List<String>) : AssessmentAction()
  data class SubmitAssessment(val assessmentName: String, val answers: Map<String, Any>) : AssessmentAction()
}

package survey

/**
 * This class represents the final result to which survey can end.
 */
sealed class SurveyStep {

    /**
     * Represents survey final result. Contains user's answer
     *
     * @property answer Map of collected answers during survey
     */
    data class SurveyAnswer(val answer: Map<*, *>) : SurveyStep()

    /**
     * Represents user's dismissal reaction.
     */
    object Dismiss : SurveyStep()

    /**
     * Represents user's finishing of proposed questions.
     */
    object Finish : SurveyStep()
}

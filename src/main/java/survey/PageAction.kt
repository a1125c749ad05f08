package survey

/**
 * This class represents action that user performs on given page.
 */
sealed class PageAction {

    /**
     * Represents back action.
     */
    object Back : PageAction()

    /**
     * Represents skip action.
     */
    object Skip : PageAction()

    /**
     * Represents submit answer and move to next page action.
     */
    data class SubmitAnswer(var answer: Map<*, *>) : PageAction()
}

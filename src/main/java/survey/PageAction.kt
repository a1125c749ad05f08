package survey

/**
 * This class represents action that user performs on given page.
 */
internal sealed class PageAction {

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
    data class SubmitAnswerAndMoveToNextPage(var answer: Map<*, *>) : PageAction()
}

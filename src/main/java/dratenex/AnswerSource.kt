package dratenex

import io.reactivex.Observable

/**
 * Interface for a class that offers an Observable of user responses.
 */
interface AnswerSource {

    /**
     * Emits each answer as built by answer(); concrete sources emit only once a non-empty answer
     * exists.
     */
    val answers: Observable<Any>
}

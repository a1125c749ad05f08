/*
 * Contract for the minor-dependent form: its actions, its results and a stream of submit clicks.
 */
package app.settings

interface AddMinorDependentView {
    fun submitForm()
    fun showDateOfBirth(date: String)
    fun showLinkingSuccess()
    fun showLinkingError(errorMessage: String)
    val eventStream: io.reactivex.Observable<Any>?
}

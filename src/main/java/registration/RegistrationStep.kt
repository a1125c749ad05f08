/*
 * Describes one validatable registration step that can be toggled, observed and submitted.
 */
package registration

import io.reactivex.Observable

interface RegistrationStep: Validatable {
    val label: String?
    val description: String?
    var enabled: Boolean
    fun observeEnabled(): Observable<Boolean>
    fun submit()
}

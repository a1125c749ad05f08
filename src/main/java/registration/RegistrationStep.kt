package registration

import io.reactivex.Observable

/**
 * A registration page with a label, a description and an enabled state that can be observed.
 */
interface RegistrationStep: Validatable {
    fun getLabel(): String
    fun getDescription(): String
    fun setEnabled(enabled: Boolean)
    fun observeEnabled(): Observable<Boolean>
    fun submit()
}

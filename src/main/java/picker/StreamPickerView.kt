/*
 * Contract the stream picker fragment implements: user, loading and red-dot updates, plus nullable
 * click and stream-selection streams.
 */
package picker

import com.welnevan.androidsdk.data.User
import io.reactivex.Observable

internal interface StreamPickerView {

    fun showUser(user: User, name: String?)
    fun setLoading(loading: Boolean)
    fun setRedDotVisible(visible: Boolean)

    val patientSelectorEvents: Observable<Any>?
    val settingsEvents: Observable<Any>?
    val streamSelections: Observable<String>?
}

/*
 * Loading setter plus nullable streams of dependent picks and back clicks.
 */
package picker

import com.welnevan.androidsdk.data.Dependent
import io.reactivex.Observable

internal interface PatientPickerView {

    fun setLoading(loading: Boolean)

    val dependents: Observable<Dependent>?
    val backEvents: Observable<Any>?
}

package picker

import com.welnevan.androidsdk.data.Dependent
import io.reactivex.Observable as l_2

internal interface PatientPickerView {

    /**
     * Required by the interface even where a view has no loading state.
     */
    fun setLoading(loading: Boolean)

    /**
     * Nullable because the streams exist only once the view's widgets are built.
     */
    val dependents: l_2<Dependent>?
    val backEvents: l_2<Any>?
}

package selector

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.streampicker.data.PatientSelectorDataEvent as PatientSelectorEvent
import com.welnevan.androidsdk.data.Dependent
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

/**
 * SDK internal Patient Selector interface.
 * Presenter classes should be derived from this class.
 */
internal interface PatientSelector : CoroutineScope, LifecycleObserver {

    /**
     * Rows the selector shows; PatientPickerFragment builds its adapter from this list once.
     */
    val dependents: List<Dependent>

    /**
     * Stream of changes to the selector's data, consumed by the view.
     */
    val events: Observable<PatientSelectorEvent>
}

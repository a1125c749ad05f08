package selector

import androidx.lifecycle.LifecycleObserver as m_2
import com.welnevan.androidsdk.streampicker.data.PatientSelectorDataEvent as PatientSelectorEvent
import com.welnevan.androidsdk.data.Dependent
import io.reactivex.Observable as l_2
import kotlinx.coroutines.CoroutineScope as e0_2

/**
 * SDK internal Patient Selector interface.
 * Presenter classes should be derived from this class.
 */
internal interface PatientSelector : e0_2, m_2 {

    /**
     * Rows the selector shows; PatientPickerFragment builds its adapter from this list once.
     */
    val dependents: List<Dependent>

    /**
     * Stream of changes to the selector's data, consumed by the view.
     */
    val events: l_2<PatientSelectorEvent>
}

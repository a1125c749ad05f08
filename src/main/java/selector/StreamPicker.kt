package selector

import androidx.lifecycle.LifecycleObserver as m_2
import app.dependents.StreamPickerEvent
import app.dependents.StreamViewModel
import io.reactivex.Observable as l_2

/**
 * SDK internal Stream picker interface.
 * Presenter classes should be derived from this class.
 */
internal interface StreamPicker : m_2 {

    /**
     * Rows the picker shows; StreamPickerFragment builds its adapter from this list once.
     */
    val items: List<StreamViewModel>

    /**
     * Positional change events that the view maps onto adapter notifications.
     */
    val events: l_2<StreamPickerEvent>
}

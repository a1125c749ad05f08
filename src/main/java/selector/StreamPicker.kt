package selector

import androidx.lifecycle.LifecycleObserver
import app.dependents.StreamPickerEvent
import app.dependents.StreamViewModel
import io.reactivex.Observable

/**
 * SDK internal Stream picker interface.
 * Presenter classes should be derived from this class.
 */
internal interface StreamPicker : LifecycleObserver {

    /**
     * Rows the picker shows; StreamPickerFragment builds its adapter from this list once.
     */
    val items: List<StreamViewModel>

    /**
     * Positional change events that the view maps onto adapter notifications.
     */
    val events: Observable<StreamPickerEvent>
}

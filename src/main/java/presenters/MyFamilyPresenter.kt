package presenters

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.settings.model.ListItemViewType

/**
 * Keeps the list of the user's dependents and routes taps on it.
 */
interface MyFamilyPresenter : LifecycleObserver {
    val dependents: List<Dependent>
    fun onItemTypeSelected(type: ListItemViewType)
}

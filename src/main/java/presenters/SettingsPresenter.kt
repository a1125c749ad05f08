package presenters

import androidx.lifecycle.LifecycleEventObserver
import com.welnevan.androidsdk.settings.model.ListItemViewType
import io.reactivex.Observable

/**
 * Builds the settings list; a new list is emitted each time the profile changes.
 */
interface SettingsPresenter : LifecycleEventObserver {
    val items: Observable<List<ListItemViewType>>
}

package presenters

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.settings.model.ListItemViewType
import io.reactivex.Observable

/**
 * Lists the customer's support contacts.
 */
interface SupportInfoPresenter : LifecycleObserver {
    val items: Observable<List<ListItemViewType>>
}

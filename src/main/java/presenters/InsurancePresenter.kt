package presenters

import androidx.lifecycle.LifecycleEventObserver
import com.welnevan.androidsdk.settings.model.ListItemViewType
import io.reactivex.Observable

/**
 * Lists the user's payor plan.
 */
interface InsurancePresenter : LifecycleEventObserver {
    val items: Observable<List<ListItemViewType>>
}

package presenters

import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the user's account when asked.
 */
interface AccountDeletionPresenter : LifecycleEventObserver, CoroutineScope {
    fun onDeleteButtonPressed()
}

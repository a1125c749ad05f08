package presenters

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.shared.data.UserProfile
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

/**
 * Shows and saves the user's medical fields.
 */
interface MedicalInfoPresenter : LifecycleObserver, CoroutineScope {
    fun getFieldValue(field: UserProfile.Field): String
    fun getSaveProfileResults(): Observable<SaveProfileResult>
}

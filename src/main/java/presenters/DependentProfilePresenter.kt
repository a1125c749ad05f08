package presenters

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.shared.data.UserProfile

/**
 * Shows one dependent's profile and saves its edits and its picture.
 */
interface DependentProfilePresenter : LifecycleObserver {
    var dependentId: String?
    fun uploadProfileImage(path: String)
    fun getFieldValue(field: UserProfile.Field): String
}

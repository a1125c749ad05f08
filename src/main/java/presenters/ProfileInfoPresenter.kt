package presenters

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.shared.data.UserProfile
import io.reactivex.Observable

/**
 * Shows the user's own profile and saves its edits and its picture.
 */
interface ProfileInfoPresenter : LifecycleObserver {
    fun getFieldValue(field: UserProfile.Field): String
    fun getFieldValues(field: UserProfile.Field): List<String>
    fun onFieldClicked(field: UserProfile.Field)
    fun observeSaveProfile(): Observable<SaveProfileResult>
    fun onImageSelected(imagePath: String)
}

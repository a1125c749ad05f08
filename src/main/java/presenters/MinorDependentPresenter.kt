package presenters

import android.app.DatePickerDialog
import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.data.DependentLinking
import kotlinx.coroutines.CoroutineScope
import org.joda.time.LocalDateTime

/**
 * Links a minor dependent to the user; also the listener of the form's date picker.
 */
interface MinorDependentPresenter : LifecycleObserver, CoroutineScope, DatePickerDialog.OnDateSetListener {
    fun linkDependent(dependentLinkingData: DependentLinking)
    fun dateOfBirth(): LocalDateTime?
    fun maxDependentAge(): String
}

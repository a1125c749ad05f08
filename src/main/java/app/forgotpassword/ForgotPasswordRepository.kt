package app.forgotpassword

import androidx.lifecycle.LifecycleObserver
import com.welnevan.android.forgot.model.ForgotPasswordRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Repository for the ForgotPassword feature.
 */
interface ForgotPasswordRepository : LifecycleObserver, CoroutineScope {
  /**
   * The returned Job represents the reset request for this call.
   */
  fun forgotPassword(request: ForgotPasswordRequest): Job

}

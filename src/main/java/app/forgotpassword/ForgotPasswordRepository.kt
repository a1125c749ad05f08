package app.forgotpassword

import androidx.lifecycle.m_2
import com.welnevan.android.forgot.model.ForgotPasswordRequest
import na.e0_2
import na.i1_2

/**
 * Repository for the ForgotPassword feature.
 */
interface ForgotPasswordRepository : m_2, e0_2 {
  /**
   * The returned i1_2 value represents the reset request for this call.
   */
  fun requestPasswordReset(request: ForgotPasswordRequest): i1_2

}

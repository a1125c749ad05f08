package terms

import android.app.Activity
import com.welnevan.android.auth.model.authentication.AppSession
import devicestate.DebugEvent

/**
 * Signs the user out; the main screen then returns to sign-in.
 */
object TermsScreen {
    fun show(activity: Activity) {
        AppSession.setAuthEvent(DebugEvent.DebugEventIdle)
    }
}

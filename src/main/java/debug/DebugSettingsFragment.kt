package debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welnevan.androidsdk.session.SdkSession

/**
 * The SDK's debug screen (WelneVan.debugFragment, the settings' debug row): what the session
 * holds, for support.
 */
class DebugSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(32, 32, 32, 32)
            setTextIsSelectable(true)
            text = listOf(
                "SDK id: ${SdkSession.getSdkId()}",
                "API root: ${SdkSession.getPendingUrl()}",
                "Socket root: ${SdkSession.getAppName()}",
                "User: ${SdkSession.getCurrentUser()?.id}",
                "Push token: ${SdkSession.getRecoveryToken()}",
                "Streams: ${SdkSession.getUnreadIds().joinToString()}",
                "User agent: ${SdkSession.getEnvironment()}"
            ).joinToString("\n")
        }
}

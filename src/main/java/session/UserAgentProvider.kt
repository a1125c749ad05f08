/*
 * Builds a fresh user-agent string on each read of userAgent. It joins an optional prefix, the
 * session's SDK id and host, fixed version tokens, and device fields from Build. A blank prefix is
 * dropped along with its space.
 */
package session

import android.os.Build
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.session.SdkSession

class UserAgentProvider( session: Session2?) {

    private val session: Session2
    val userAgent: String
        get() = buildUserAgent()

    private fun buildUserAgent(): String {
        return "${if (WelneVan.userAgentPrefix.isBlank()) "" else "${WelneVan.userAgentPrefix} " }CirrusMDSDK" +
               " SdkID/${session.getSdkId()}" +
               " Host/${session.getHost()}" +
                " V/10.1.0" +
                " B/328" +
                " Android/${Build.VERSION.SDK_INT}" +
                " Device/(" +
                "MANUFACTURER/${Build.MANUFACTURER}" +
                "; DEVICE/${Build.DEVICE}" +
                "; MODEL/${Build.MODEL}" +
                "; BRAND/${Build.BRAND})"
    }

    /**
     * A null session argument falls back to SdkSession.
     */
    init {
        this.session = session ?: SdkSession
    }
}

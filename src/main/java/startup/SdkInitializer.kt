package startup

import android.content.Context

/**
 * One-time SDK set-up at WelneVan.start. The SDK needs nothing more here: Joda-Time's jar carries
 * its own time-zone data, and the session objects are created on first use.
 */
object SdkInitializer {
    fun initialize(context: Context) {
    }
}

/*
 * Stores each SessionApi value under its own key in the private "SessionApi" preferences file and
 * writes synchronously. getUserId and setUserId share the key "environment", and getScopes and
 * addScope share the set "environments". isOffline pairs with setAutoLockEnabled on
 * "auto_recovery", and isPinSet pairs with setPasscodeEnabled on "invalidate_baked_in_certs".
 */
package app.api

import android.content.Context
import androidx.core.content.edit

/**
 * SessionApi kept in SharedPreferences. Written with commit, since a debug change restarts the
 * process right after.
 */
class SessionPreferences(context: Context) : SessionApi {
    private val prefs = context.getSharedPreferences("SessionApi", Context.MODE_PRIVATE)

    override fun storeSecret(secret: String) = prefs.edit(commit = true) { putString("secret", secret) }

    override fun storeToken(token: String) = prefs.edit(commit = true) { putString("token", token) }

    override fun getUserId(): String? = prefs.getString("environment", null)

    override fun setUserId(environment: String) = prefs.edit(commit = true) { putString("environment", environment) }

    override fun getScopes(): Set<String>? = prefs.getStringSet("environments", null)

    /**
     * Writes a new set made of the old one plus the value. Adding a value that is already there
     * leaves the set as it was, and the set returned by getScopes is never changed in place.
     */
    override fun addScope(environment: String) =
        prefs.edit(commit = true) { putStringSet("environments", getScopes().orEmpty() + environment) }

    override fun isOffline(): Boolean? = flag("auto_recovery")

    override fun isPinSet(): Boolean? = flag("invalidate_baked_in_certs")

    override fun setPasscodeEnabled(enabled: Boolean) = prefs.edit(commit = true) { putBoolean("invalidate_baked_in_certs", enabled) }

    override fun setAutoLockEnabled(enabled: Boolean) = prefs.edit(commit = true) { putBoolean("auto_recovery", enabled) }

    /**
     * null for a key that was never written, so callers can tell unset from false.
     */
    private fun flag(key: String): Boolean? = if (prefs.contains(key)) prefs.getBoolean(key, false) else null
}

/*
 * Declares the stored settings a session reads and writes: a secret, a token, a single value, a
 * set of values, and two nullable flags with setters.
 */
package app.api

/**
 * Keeps the debug settings: the chosen environment, extra environments and the certificate switches.
 */
interface SessionApi {
    fun storeSecret(secret: String)
    fun storeToken(token: String)
    fun getUserId(): String?
    fun setUserId(environment: String)
    fun getScopes(): Set<String>?
    fun addScope(environment: String)
    fun isOffline(): Boolean?
    fun isPinSet(): Boolean?
    fun setPasscodeEnabled(enabled: Boolean)
    fun setAutoLockEnabled(enabled: Boolean)
}

package com.welnevan.androidsdk

import androidx.annotation.Keep

/**
 * Kept so minification leaves this listener's name and method intact.
 */
@Keep
interface CredentialIdListener {
	/** Called with the credentialId of this session.
	 *
	 * @param credentialId id that helps find and debug video sessions
	 * */
	fun onCredentialIdReady(credentialId: String)
}

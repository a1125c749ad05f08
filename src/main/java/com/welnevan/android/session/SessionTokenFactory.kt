/*
 * Builds short-lived signed JWTs for SDK use. createSigningKey turns a shared secret into an HS256
 * key, and createToken signs a token with the client id as subject, scope "sdk" and a two-minute
 * expiry. createDefaultToken does the same with the companion credentials, which have to be
 * assigned before it is called.
 */
package com.welnevan.android.session

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.security.Key
import javax.crypto.spec.SecretKeySpec
import logging.Logger
import org.joda.time.DateTime
import org.apache.commons.lang3.StringUtils
import util.CharsetHolder

class SessionTokenFactory {
    @Throws(IllegalArgumentException::class)
    private fun createSigningKey(secret: String): Key {
        // Rejects empty or whitespace-only secrets before any key bytes are made.
        if (StringUtils.isBlank(secret)) {
            throw IllegalStateException("The provided secret must not be blank")
        } else {
            // The key depends on CharsetHolder's charset, so changing it changes every signature.
            val keyBytes = secret.toByteArray(CharsetHolder.charset)
            val signatureAlgorithm = SignatureAlgorithm.HS256
            return SecretKeySpec(keyBytes, signatureAlgorithm.jcaName)
        }
    }

    @Throws(Exception::class)
    fun createToken(clientId: String, sharedSecret: String): String {
        try {
            val key = createSigningKey(sharedSecret)
            // Example: a token created at 12:00:00 expires at 12:02:00.
            val expirationDate = DateTime.now()
                    .plusMinutes(2).toDate()
            return Jwts.builder()
                    .setExpiration(expirationDate)
                    .claim("sub", clientId)
                    .claim("scope", "sdk")
                    .signWith(key)
                    .compact()
        } catch (e: Exception) {
            // The exception is logged and then rethrown unchanged to the caller.
            Logger.error(e)
            throw e
        }
    }

    fun createDefaultToken(): String {
        val testClientId = apiClientId
        val sharedSecret = apiClientSecret
        return createToken(testClientId, sharedSecret)
    }

    companion object {
        // From the settings (api_client_id, api_client_secret), set when the app starts.
        var apiClientId = ""
        var apiClientSecret = ""
    }
}

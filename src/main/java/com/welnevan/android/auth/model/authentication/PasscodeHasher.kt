/*
 * Hashes a passcode with PBKDF2 and a salt into 32 bytes, encoded as 44 Base64 characters. The
 * same passcode and salt give the same string, so stored hashes compare as text.
 */
package com.welnevan.android.auth.model.authentication

import android.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Salted, slow hash of a passcode (PBKDF2), Base64 encoded.
 */
object PasscodeHasher {
    private const val ITERATIONS = 10_000
    private const val HASH_BITS = 256

    fun hash(passcode: String, salt: ByteArray): String {
        val spec = PBEKeySpec(passcode.toCharArray(), salt, ITERATIONS, HASH_BITS)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return Base64.encodeToString(hash, Base64.NO_WRAP)
    }
}

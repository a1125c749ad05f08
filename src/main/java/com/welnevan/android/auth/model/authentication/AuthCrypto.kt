/*
 * Turns a password and a salt into two keys, encrypts text with the first and authenticates it
 * with the second, and later checks and decrypts it. A caller loads the install's salt from
 * SaltProvider and derives a CryptoKey with deriveKey. It passes that same key to encrypt and
 * decrypt, and CipherText converts between the three byte arrays and the stored string.
 */
package com.welnevan.android.auth.model.authentication

import android.content.Context
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored values: keys derived from a password with PBKDF2, AES-CBC for secrecy and
 * HMAC-SHA256 over IV and cipher text for integrity.
 */
object AuthCrypto {
    /**
     * Changing this or KEY_BYTES derives different keys, so values stored earlier no longer
     * decrypt.
     */
    private const val ITERATIONS = 10_000
    private const val KEY_BYTES = 32
    private const val IV_BYTES = 16
    private val random = SecureRandom()

    class CryptoKey(val confidentialityKey: SecretKeySpec, val integrityKey: SecretKeySpec)

    /**
     * Stored as "iv:mac:cipherText", each part Base64.
     */
    class CipherText(val iv: ByteArray, val mac: ByteArray, val cipherText: ByteArray) {
        // Each part call splits the whole string again, and a text without exactly three
        // colon-separated parts throws IllegalArgumentException. The Base64 alphabet has no colon,
        // so toString output splits back into its three parts.
        constructor(text: String) : this(part(text, 0), part(text, 1), part(text, 2))

        override fun toString(): String = listOf(iv, mac, cipherText).joinToString(":") { encode(it) }
    }

    /**
     * One random salt per install, kept in its own preferences file.
     */
    object SaltProvider {
        fun loadSalt(context: Context): ByteArray {
            val prefs = context.getSharedPreferences("AuthCrypto", Context.MODE_PRIVATE)
            // The first call makes and stores a salt and later calls return it, so keys derived
            // from the same password match across runs.
            prefs.getString("salt", null)?.let { return Base64.decode(it, Base64.NO_WRAP) }
            val salt = randomBytes(KEY_BYTES)
            prefs.edit().putString("salt", encode(salt)).apply()
            return salt
        }
    }

    fun deriveKey(password: String, salt: ByteArray): CryptoKey {
        // Asks for 32 * 2 * 8 = 512 bits, which is 64 bytes: the first 32 become the AES key and
        // the last 32 the HMAC key.
        val spec = PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BYTES * 2 * 8)
        val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return CryptoKey(
            SecretKeySpec(bytes.copyOfRange(0, KEY_BYTES), "AES"),
            SecretKeySpec(bytes.copyOfRange(KEY_BYTES, KEY_BYTES * 2), "HmacSHA256")
        )
    }

    fun encrypt(plainText: String, key: CryptoKey): CipherText {
        // Uses a fresh random IV on every call, so the same text encrypted twice gives different
        // output.
        val iv = randomBytes(IV_BYTES)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key.confidentialityKey, IvParameterSpec(iv))
        val cipherText = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return CipherText(iv, mac(iv, cipherText, key), cipherText)
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(cipherText: CipherText, key: CryptoKey): String {
        // Checks the MAC over IV and cipher text with a constant-time comparison before decrypting
        // anything; a wrong key or changed data throws here.
        if (!MessageDigest.isEqual(mac(cipherText.iv, cipherText.cipherText, key), cipherText.mac)) {
            throw GeneralSecurityException("MAC check failed")
        }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key.confidentialityKey, IvParameterSpec(cipherText.iv))
        return String(cipher.doFinal(cipherText.cipherText), Charsets.UTF_8)
    }

    private fun mac(iv: ByteArray, cipherText: ByteArray, key: CryptoKey): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(key.integrityKey)
            update(iv)
            doFinal(cipherText)
        }

    private fun randomBytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun part(text: String, index: Int): ByteArray {
        val parts = text.split(":")
        if (parts.size != 3) throw IllegalArgumentException("Cannot parse cipher text")
        return Base64.decode(parts[index], Base64.NO_WRAP)
    }
}

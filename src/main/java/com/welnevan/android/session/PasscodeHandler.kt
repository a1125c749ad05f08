/*
 * Keeps a passcode-protected store of session secrets in private preferences. On creation it makes
 * sure an RSA key pair exists in the Android keystore; if the pair is missing, it wipes the
 * preferences and creates a new one. setPasscode hashes the passcode with the salt, signs the hash
 * into "auth_data", and encrypts the session's refresh token and expiry with a key derived from
 * that hash. verifyPasscode checks a new hash against that signature and, on a match, decrypts
 * both values back into the session. storeEncrypted works only after one of these has set
 * sessionKey; clear2 drops the keys and all stored entries.
 */
package com.welnevan.android.session

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import androidx.core.content.edit
import com.welnevan.android.auth.model.authentication.AuthCrypto
import com.welnevan.android.auth.model.authentication.PasscodeHasher
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import javax.security.auth.x500.X500Principal
import org.joda.time.DateTime
import app.core.AuthSession
import timber.log.Timber

class PasscodeHandler(
    context: Context,
    private val session: AuthSession,
) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("PasscodeHandler", Context.MODE_PRIVATE)
    /**
     * Loaded once. The same salt feeds both the hash and the key derivation, so stored values can
     * be read only with the salt they were written under.
     */
    private val salt: ByteArray = AuthCrypto.SaltProvider.loadSalt(context)

    /**
     * The hashed passcode. It stays null until savePasscode runs or checkPasscode succeeds, and
     * while it is null storeEncrypted silently stores nothing.
     */
    private var sessionKey: String? = null
    /**
     * Cache of the key derived from sessionKey, shared by the save, check and storeEncrypted
     * paths.
     */
    private var secretKey: AuthCrypto.CryptoKey? = null

    /**
     * Presence checks only: they show that an entry exists, not that it verifies or decrypts.
     */
    val hasAuthData: Boolean get() = preferences.contains("auth_data")
    val hasAccessToken: Boolean get() = preferences.contains("sdk_access_token")

    init {
        val kpg: KeyPairGenerator
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The keystore must be loaded before containsAlias or getKey can be used; null means no
        // password.
        keyStore.load(null)

        // Without a signing key the stored data can no longer be verified, so it is cleared and a new key pair created.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            // Every stored value was written with the old key or passcode, so all of it is
            // dropped.
            preferences.edit().clear().apply()
            val start = DateTime.now().toGregorianCalendar()
            val end = DateTime.now().plusYears(100).toGregorianCalendar()
            val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS)
                .setSubject(X500Principal("CN=$KEY_ALIAS"))
                .setSerialNumber(BigInteger.valueOf(1337))
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
            kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            kpg.initialize(spec)
            // The private key is created and kept inside the keystore. Only the public key is
            // logged.
            val kp = kpg.genKeyPair()
            Timber.d("Public Key: %s", kp.public.toString())
        }
    }

    @Throws(Exception::class)
    private fun signData2(input: String): String {
        val inputBytes = input.toByteArray(Charsets.UTF_8)
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        val privateKey = keyStore.getKey(KEY_ALIAS, null) as PrivateKey?
        if (privateKey == null) {
            Timber.d("No key found under alias: %s", KEY_ALIAS)
            Timber.w("Exiting signData()...")
            // Returning "" lets savePasscode store an empty auth_data, which verifyData2 then
            // always rejects.
            return ""
        }

        val s = Signature.getInstance("SHA256withRSA")
        s.initSign(privateKey)
        s.update(inputBytes)
        val signature = s.sign()
        // With DEFAULT, Base64 output contains line breaks; verifyData2 decodes with the same
        // flag, so the round trip holds.
        return Base64.encodeToString(signature, Base64.DEFAULT)
    }

    @Throws(Exception::class)
    private fun verifyData2(input: String, signatureStr: String?): Boolean {
        val inputBytes = input.toByteArray(Charsets.UTF_8)
        if (signatureStr == null || signatureStr.isEmpty()) {
            Timber.d("Invalid signature.")
            Timber.w("Exiting verifyData()...")
            return false
        }
        var signatureBytes: ByteArray
        try {
            signatureBytes = Base64.decode(signatureStr, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        val certificate = keyStore.getCertificate(KEY_ALIAS)
        if (certificate == null) {
            Timber.d("No key found under alias: %s", KEY_ALIAS)
            Timber.w("Exiting verifyData()...")
            return false
        }

        val s = Signature.getInstance("SHA256withRSA")
        // Verification uses the certificate's public key, which pairs with the private key
        // signData2 signs with.
        s.initVerify(certificate)
        s.update(inputBytes)
        return s.verify(signatureBytes)
    }

    fun clear2() {
        sessionKey = null
        secretKey = null
        // This also removes auth_data, so hasAuthData becomes false. The keystore key pair is
        // kept.
        preferences.edit().clear().apply()
    }

    fun verifyPasscode(passcode: String): Observable<Boolean> {
        // The work runs on each subscription, on the subscriber's thread, and emits one value
        // without completing.
        return Observable.create<Boolean> { emitter -> checkPasscode(passcode, this, emitter) }
    }

    fun setPasscode(passcode: String): Observable<Boolean> {
        return Observable.create<Boolean> { emitter -> savePasscode(passcode, this, emitter) }
    }

    fun storeEncrypted(storageIdentifier: String, value: String) {
        sessionKey?.let {
            try {
                // The first call derives the key from sessionKey and caches it; later calls reuse
                // it.
                val derivedKey = secretKey ?: AuthCrypto.deriveKey(it, salt).also { secretKey = it }
                val encrypted = AuthCrypto.encrypt(value, derivedKey)
                // The text form of the ciphertext is stored; checkPasscode rebuilds it with
                // CipherText(string), so the two forms must round-trip.
                preferences.edit().putString(storageIdentifier, encrypted.toString()).apply()
            } catch (ex: Exception) {
                Timber.e(ex, "An error occurred storing encrypted data...")
                // Failures reach the caller as IllegalStateException, unlike checkPasscode, which
                // turns them into false.
                throw IllegalStateException("An error occurred storing encrypted data...", ex)
            }
        }
    }

    companion object {
        private const val KEY_ALIAS = "com.welnevan.mpc.android"

        private fun savePasscode(
            passcode: String,
            handler: PasscodeHandler,
            emitter: ObservableEmitter<Boolean>,
        ) {
            // An empty passcode fails and stores nothing.
            if (passcode.isEmpty()) {
                emitter.onError(IllegalArgumentException("Passcode required to initialize encrypted storage"))
                return
            }

            try {
                // Verification later re-hashes the passcode and checks it against this signature,
                // so the hash must give the same output for the same passcode and salt.
                val hashedPasscode = PasscodeHasher.hash(passcode, handler.salt)
                handler.sessionKey = hashedPasscode

                val cryptoKey = AuthCrypto.deriveKey(hashedPasscode, handler.salt)
                handler.secretKey = cryptoKey

                val prefs = handler.preferences
                // Only the signature of the hash is stored; the passcode and its hash are not
                // written to preferences.
                val authData = handler.signData2(hashedPasscode)
                // The androidx edit block applies its changes asynchronously by default.
                prefs.edit {
                    putString("auth_data", authData)
                    putString(
                        "sdk_access_token",
                        AuthCrypto.encrypt(
                            handler.session.refreshToken,
                            cryptoKey
                        ).toString()
                    )
                    // With no expiration, nothing is written; a later verify then leaves
                    // session.expiration unchanged.
                    handler.session.expiration?.let {
                        putString(
                            "sdk-authData-expires",
                            AuthCrypto.encrypt(
                                handler.session.expiration.toString(),
                                cryptoKey
                            ).toString()
                        )
                    }
                }

                Timber.d("Pin successfully set")

                // No onComplete follows; subscribers get a single true or an error.
                emitter.onNext(true)
            } catch (ex: Exception) {
                Timber.e(ex, "An error occurred initializing store...")
                emitter.onError(IllegalStateException("An error occurred initializing store...", ex))
            }
        }

        private fun checkPasscode(
            passcode: String,
            handler: PasscodeHandler,
            emitter: ObservableEmitter<Boolean>,
        ) {
            // Any exception below leaves this false, so failures are emitted as false rather than
            // as errors.
            var result = false
            try {
                // A blank passcode fails and changes nothing.
                if (passcode.isBlank()) {
                    emitter.onError(IllegalArgumentException("Passcode required to initialize encrypted storage."))
                    return
                }

                val hashedPasscode = PasscodeHasher.hash(passcode, handler.salt)

                val authData = handler.verifyData2(
                    hashedPasscode,
                    handler.preferences.getString("auth_data", "")
                )
                if (authData) {
                    // Set only once verified, so a wrong passcode leaves no key for storeEncrypted.
                    handler.sessionKey = hashedPasscode
                    val cryptoKey = AuthCrypto.deriveKey(hashedPasscode, handler.salt)
                    handler.secretKey = cryptoKey

                    handler.preferences.getString("sdk_access_token", null)?.let {
                        val refreshToken = AuthCrypto.decrypt(AuthCrypto.CipherText(it), cryptoKey)
                        handler.session.refreshToken = refreshToken
                        Timber.d("Sdk Access Token restored")
                    }

                    handler.preferences.getString("sdk-authData-expires", null)?.let {
                        val sessionExpires =
                            AuthCrypto.decrypt(AuthCrypto.CipherText(it), cryptoKey)
                        Timber.d("Sdk Session Expires: %s", sessionExpires)
                        handler.session.expiration = DateTime(sessionExpires)
                    }
                }
                result = authData
            } catch (ex: Exception) {
                Timber.e(ex, "Exception caught in passcode verification...")
            }

            // Emitted after the catch, so both a match and a failure reach the subscriber as a
            // value.
            emitter.onNext(result)
        }
    }
}

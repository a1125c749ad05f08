// Stand-in for the phone's AndroidKeyStore provider (Robolectric has none): installed by the tests'
// TestApplication and by the start command's launcher before the app starts.
package com.welnevan.android

import android.security.KeyPairGeneratorSpec
import okhttp3.tls.HeldCertificate
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * A JCA provider named "AndroidKeyStore" that keeps RSA keys (with a self-signed certificate) in
 * memory, so PasscodeHandler runs unchanged.
 */
object FakeAndroidKeyStore {
    private val entries = mutableMapOf<String, HeldCertificate>()

    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeyStoreProvider())
    }

    class KeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory test key store") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyPairGenerator.RSA", Generator::class.java.name)
        }
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias = ""

        override fun initialize(keysize: Int, random: SecureRandom?) = Unit

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyPairGeneratorSpec).keystoreAlias
        }

        override fun generateKeyPair(): KeyPair {
            // Always RSA 2048 with the alias as common name; the spec's key size, subject, serial
            // and validity dates are ignored, which the Android key store applies.
            val held = HeldCertificate.Builder().rsa2048().commonName(alias).build()
            entries[alias] = held
            return held.keyPair
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.keyPair?.private
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.certificate
        override fun engineGetCertificateChain(alias: String) = engineGetCertificate(alias)?.let { arrayOf(it) }
        /**
         * Gives the time of this call, not when the key was made as the Android key store does.
         */
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<out Certificate>?) = unsupported()
        override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(a: String, c: Certificate) = unsupported()
        private fun unsupported(): Nothing = throw UnsupportedOperationException()
    }
}

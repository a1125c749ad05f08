/*
 * Helpers for checking a downloaded recovery certificate: parse a response body into an
 * X509Certificate, verify a detached SHA256withRSA signature over its encoded bytes with an
 * embedded RSA public key, and compute its OkHttp pin. verifySignature needs the certificate that
 * parseCertificate produces, so parsing comes first. Parsing and verification log failures and
 * return null or false instead of throwing them. The JvmName annotation gives Java callers the
 * class name RecoveryCertificates for these top-level functions.
 */
@file:JvmName("RecoveryCertificates")

package app.jalvotro

import java.io.InputStream
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.X509EncodedKeySpec

import okhttp3.CertificatePinner
import okhttp3.ResponseBody

import streamutil.readBytes
import logging.Logger

/**
 * our public key
 */
fun loadPublicKey(): PublicKey {
    // Base64 text of a DER key; X509EncodedKeySpec requires the SubjectPublicKeyInfo form, and an
    // invalid key throws InvalidKeySpecException out of this function uncaught.
    val publicKeyString = ("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA0l3smh6bVmlW+TUn0lixxv5hinzyFVcd+aOvlsLAS4rKRLGZpLYeJ2uAd8wrNy4rjUd/6NGJhM8sErmVJ27lKaWBAnpebtMmuW5zh4EflXWffIFf/q0BQKj5XYQmH5zB9nkgAAzAeBmXyD5uVvwDWdazzsUveYqvL6xm53iNVuLm9hdqyZBiuiDXdjhD32RSEnWJP1HQW5arYa9NYCP85gxJHQOhC/gE3e2TvIviePL9uydajgH1UiucbVj/X/Ih/rIP4e4CB4aoDCtDbgGBu4C370P+1gKP/9EjFA5h7lviUE9rxjri1AJTqg5vhqedeexjy/YNtRGT5ssjE5plco0aRDgC7JVZb7HifpxjPGzyDLPcdUghkqMNA361QqzZbtbH2iEX2fcPQVsd0v4RtgqV6mdhXcNMUOyDg/NDhS6U7jVUYywfErOxLRFQto5rRPZR2T1NCVUerKIxzwl1DbKEFO+ntAvRSa2jtQB4AZbtDSwrIk9tN2oBDhd0+n26GIV2n8xUk9ptlAofYbrgpI0gcQl3PzBhiPP6HBdS69JG+wP/zlUh8h1FE21sPtK8R+Kqk7txYkQMzbQsudaifpQdnfagONqo6tBxmfM02zSABYOLAfc01Qeux7fYAr6cnpt9B48WgxTYDSkHbKW6pFzpk4lZfb3wvRkkzZtnyr0CAwEAAQ==").toByteArray(Charsets.UTF_8)
    val derBytes = org.spongycastle.util.encoders.Base64.decode(publicKeyString)
    val keySpec = X509EncodedKeySpec(derBytes)
    val keyFactory = KeyFactory.getInstance("RSA")
    return keyFactory.generatePublic(keySpec)
}


/**
 * OkHttp pin string for this certificate.
 */
fun X509Certificate.computePin(): String {
    // CertificatePinner.pin gives "sha256/" plus the Base64 SHA-256 of the certificate's public
    // key info, so the pin depends on the key, not the whole certificate.
    return CertificatePinner.pin(this)
}

fun ResponseBody.parseCertificate(): X509Certificate? {
    return try {
        val certFactory = CertificateFactory.getInstance("X.509")
        // as? gives null if the factory yields a non-X.509 certificate; the byte stream is read
        // but not closed here, so closing the body stays with the caller.
        certFactory.generateCertificate(byteStream()) as? X509Certificate
    } catch (e: CertificateException) {
        Logger.e(e, "Error parsing recovery certificate")
        null
    }
}

fun verifySignature(publicKey: PublicKey, signatureStream: InputStream,
                    cert: X509Certificate): Boolean
{
    // Each caught exception logs and returns false, so callers cannot tell a bad signature from a
    // missing algorithm; exceptions not listed propagate.
    return try {
        val sig = Signature.getInstance("SHA256withRSA")
        sig.initVerify(publicKey)
        // The signature covers the certificate's full DER encoding, so any change to the
        // certificate makes verify return false.
        sig.update(cert.encoded)
        // A signature of wrong length or format throws SignatureException, which becomes false
        // below.
        sig.verify(signatureStream.readBytes())
    } catch (e: CertificateException) {
        Logger.e(e, "Could not verify back up cert")
        false
    } catch (e: NoSuchAlgorithmException) {
        Logger.e(e, "Could not verify back up cert")
        false
    } catch (e: InvalidKeyException) {
        Logger.e(e, "Could not verify back up cert")
        false
    } catch (e: NoSuchProviderException) {
        Logger.e(e, "Could not verify back up cert")
        false
    } catch (e: SignatureException) {
        Logger.e(e, "Could not verify back up cert")
        false
    }
}

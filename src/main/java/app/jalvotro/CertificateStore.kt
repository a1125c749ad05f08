/*
 * Declares how a certificate is pinned and which host it is pinned for.
 */
package app.jalvotro

import java.security.cert.X509Certificate

interface CertificateStore {
    fun pinCertificate(certificate: X509Certificate)
    fun getPinnedHost(): String
}

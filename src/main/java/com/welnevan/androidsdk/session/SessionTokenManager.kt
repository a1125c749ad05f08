package com.welnevan.androidsdk.session

import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.session.pojo.SdkSecret
import com.squareup.moshi.Moshi
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.io.StringReader
import java.security.Key
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.spec.SecretKeySpec
import org.joda.time.DateTime
import org.spongycastle.util.encoders.Base64
import org.spongycastle.util.io.pem.PemReader
import session.Session2
import logging.Logger

/**
 * A [SessionTokenManager] is responsible for validating a session token and applying its claims to the session
 *
 * This token is expected to be in the form of a signed JWT using the private key as its signature
 * A [SessionTokenManager.sessionToken] is valid if it is signed to match the public key of the [SessionTokenManager.secret]
 *
 * @param sdkSession The session that receives the claims of a valid session token
 */
class SessionTokenManager(
    /** Session that receives the claims of a verified session token */
    sdkSession: Session2? = null
) {

    // Use the default SdkSession if none was provided
    private val sdkSession = sdkSession ?: SdkSession

    /** A token passed directly from the api to be used for session authentication */
    private var sessionToken: String? = null

    /**
     * The public key from the decoded [secret]
     * This key is holding the pem decoded bytes of the session secret and verifies the [sessionToken]
     */
    private var publicKey: RSAPublicKey? = null

    /**
     * The key used to sign the JWT built from the [sessionToken]
     */
    private var signingKey: Key? = null

    /**
     * Raw encoded secret set on bootstrap used for building the signing/publicKey
     */
    private var secret: String = ""

    /**
     * Clear the session token
     * When [clearKeys] is set, also clears the cached [signingKey], [publicKey] and [secret]
     */
    fun reset(clearKeys: Boolean = true) {
        // The token is always cleared; keys survive only when clearKeys is false, so a new token
        // can be set without reloading the secret.
        sessionToken = null
        if (clearKeys) {
            signingKey = null
            publicKey = null
            secret = ""
        }
    }

    private fun createJwt(): String {
        // Both checks return an empty string instead of throwing, so callers must treat "" as no
        // JWT; an event is posted for each case.
        if (secret.isEmpty()) {
            SdkSession.postEvent(CirrusEvents.MISSING_SECRET)
            return ""
        }

        if (sessionToken.isNullOrEmpty()) {
            SdkSession.postEvent(CirrusEvents.MISSING_JWT)
            return ""
        }

        // The JWT expires two minutes after creation, so it should be built per request rather
        // than cached.
        return Jwts.builder()
            .setExpiration(DateTime.now().plusMinutes(2).toDate())
            .claim("token", sessionToken)
            .signWith(signingKey)
            .compact()
    }

    /*
     * Parse a PEM string and return the key spec
     */
    private fun parsePemKeySpec(pem: String?): X509EncodedKeySpec {
        // Null and unreadable PEM input both surface as IllegalArgumentException, giving callers
        // one exception type to handle.
        if (pem == null) throw IllegalArgumentException("There was a problem with the secret key")

        return try {
            val pemReader = PemReader(StringReader(pem))
            X509EncodedKeySpec(pemReader.readPemObject().content)
        } catch (t: Exception) {
            Logger.d(t)
            throw IllegalArgumentException(t)
        }
    }

    /**
     * Create both the the [publicKey] and [signingKey] objects from the given base 64 encoded [_sdkSecret]
     *
     *  _Important_: Requires the instance secret to match a given access token secret
     */
    private fun loadSecretKeys(_sdkSecret: String) {
        // Keys are cleared first, so a failure partway through leaves no keys from the previous
        // secret.
        publicKey = null
        signingKey = null
        if (_sdkSecret.isBlank())
            throw IllegalStateException("The provided secret must not be blank")

        // The secret is base64-encoded JSON holding the shared secret and the public key PEM.
        val jsonBytes = Base64.decode(_sdkSecret.toByteArray())
        val content = String(jsonBytes)
        val builder = Moshi.Builder()
        val moshiAdapter = builder.build().adapter(SdkSecret::class.java)
        val sdkSecret: SdkSecret = moshiAdapter.fromJson(content) ?: throw IllegalArgumentException("Unable to parse the secret")

        sdkSecret.run {
            val publicKeySpec = parsePemKeySpec(pem)
            val keyFactory = KeyFactory.getInstance("RSA")
            publicKey = keyFactory.generatePublic(publicKeySpec) as RSAPublicKey

            // The HS256 signing key comes from the shared secret, while the RSA public key only
            // verifies incoming session tokens.
            val sharedSecretByte = sharedSecret?.toByteArray()
            val signAlgo = SignatureAlgorithm.HS256
            val jcaName = signAlgo.jcaName
            signingKey = SecretKeySpec(
                sharedSecretByte,
                jcaName
            )
        }
    }

    /**
     * Parses given [_sessionToken] claims using the parsed [publicKey] cache
     * Throws exceptions in the case of presence/validation errors
     * Writes the token's root urls and sdk id to [SessionTokenManager.sdkSession] if successful
     */
    private fun applyTokenClaims(_sessionToken: String?) {
        // setSecret must have succeeded before any token can be applied.
        if (publicKey == null) throw IllegalStateException("No session secret set")

        if (_sessionToken != null && !_sessionToken.isBlank()) {
            // Throws if the signature does not verify against the public key or the token has
            // expired, so no claims are written for a bad token.
            val claims = Jwts.parser()
                .setSigningKey(publicKey)
                .parseClaimsJws(_sessionToken).body
            when {
                claims == null -> throw IllegalArgumentException("The provided access token is blank")
                else -> {
                    val apiRootUrl = claims.get("api_root_url", String::class.java)
                    val websocketRootUrl = claims.get("websocket_root_url", String::class.java)
                    val sdkId = claims.get("sdk_id", String::class.java)
                    // Claim values are stored in these session fields as named here; a missing
                    // claim stores null.
                    sdkSession.setApiRootUrl(apiRootUrl)
                    sdkSession.setWebsocketRootUrl(websocketRootUrl)
                    sdkSession.setSdkId(sdkId)
                }
            }
        } else {
            throw IllegalArgumentException("The provided session token must not be blank")
        }
    }

    /** Get a JWT signed with the current [signingKey] and carrying the [sessionToken] */
    internal fun getJwt(): String {
        return createJwt()
    }

    /**
     * Set a session token and [SessionTokenManager.sdkSession] data on this instance after parsing using [applyTokenClaims]
     * If this succeeds then the token is considered valid.
     */
    fun setSessionToken(token: String) {
        // Claims are applied before the token is stored, so a token that fails validation is never
        // kept.
        applyTokenClaims(token)
        sessionToken = token
    }

    /**
     * Set the [secret] and corresponding [signingKey] and [publicKey] to be used to validate a session token
     */
    fun setSecret(secret: String) {
        // The secret is stored only after both keys load, so createJwt sees a non-empty secret
        // only when keys exist.
        this.secret = ""
        loadSecretKeys(secret)
        this.secret = secret
    }

}

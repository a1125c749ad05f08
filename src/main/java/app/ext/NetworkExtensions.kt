package app.ext

import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.shared.certpinning.CertPinningHandler
import com.welnevan.androidsdk.shared.certpinning.UserAgentInterceptor
import app.jalvotro.CertificateStore
import app.jalvotro.RecoveryCertificateApi
import app.messaging.ApiClient
import session.Session2 as UserSession
import logging.Logger
import kotlin.reflect.KClass
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Assignments are ignored; the value stays fixed.
var productionPinning = false
    set(value) {}

// Assignments are ignored; the value stays fixed.
var networkEnabled = true
    set(value) {}

/**
 * Chooses which wildcard host the session API key pin is added under in buildCertificatePinner; it
 * does not affect the built-in pins.
 */
var vaEnabled: Boolean = false

/**
 * Where the recovery certificate is fetched from; WelneVan.start reads it from the app's
 * recovery_certificate_url setting.
 */
var recoveryCertificateUrl = "https://certs.provider.example/"

/**
 * Builds the Retrofit service for the recovery certificate endpoint.
 */
fun createCertificateService(
    loggingInterceptor: HttpLoggingInterceptor
): RecoveryCertificateApi {

    // The restricted TLS spec limits connections to TLS 1.2 and above. No pin applies here: the
    // recovery certificate is trusted by its signature, which CertPinningHandler verifies.
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        //Limit our connection TLS version to 1.2+ (i.e. no 1.0 or 1.1)
        .connectionSpecs(listOf(ConnectionSpec.RESTRICTED_TLS))
        .addInterceptor(UserAgentInterceptor())
        .addInterceptor(loggingInterceptor)
        .retryOnConnectionFailure(true)
        .build()

    // With validateEagerly, a malformed RecoveryCertificateApi method fails here at creation
    // instead of on its first call.
    val retrofit = Retrofit.Builder()
        .baseUrl(recoveryCertificateUrl)
        .client(client)
        .validateEagerly(true)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    return retrofit.create(RecoveryCertificateApi::class.java)
}

/**
 * Returns null when there is no response, no error body, or the body fails to parse. Parse
 * failures are logged, not thrown.
 */
fun <T : Any> Response<*>?.parseErrorBody(clazz: KClass<T>): T? {
    try {
        if (this != null) {
            val adapter = ApiClient.buildMoshi().adapter(clazz.java)

            errorBody()?.let {
                // The error body can be read only once, so a second call on the same response will
                // not see the original JSON.
                return adapter.fromJson(it.string())
            }
        }
    } catch (e: Exception) {
        Logger.e(e, "Could not parse API error: %s", e.message)
    }

    return null
}

/**
 * Runs on the IO dispatcher because building the handler pinner may read stored pins. Returns null
 * when no store is given.
 */
suspend fun getRecoveryCertificatePinnerForCoroutine(certificateStore: CertificateStore?) =
    withContext(Dispatchers.IO) {
        certificateStore?.let {

            val handler = CertPinningHandler(
                certStore = it
            )
            
            handler.getRecoveryCertificatePinner()
        }
    }

/**
 * Creates a certificate pinner for a given release environment and (optionally)
 * user or recovery session.
 * @param extraPin Additional pin for the main domain
 * @param session Supplies the API key pin
 * @param certificateStore Supplies the recovery pin
 */
fun buildCertificatePinner(
    extraPin: String? = null,
    session: UserSession? = null,
    certificateStore: CertificateStore? = null
): CertificatePinner {

    /**
     * Built-in pins; production pinning uses a single key.
     */
    fun CertificatePinner.Builder.addCertificateReservePinsRuntime() = apply {
        // productionPinning cannot be changed by assignment, so this branch is decided when the
        // code is built, not at runtime.
        if (productionPinning) {
            add("*.provider.example", "sha256/SBmWQMa5UvA33BEkqZcFb5M0w3JpThXogBpokcjfg74=")
        } else {
            add("*.provider.example", "sha256/SBmWQMa5UvA33BEkqZcFb5M0w3JpThXogBpokczTeJ0=")
            add("*.provider.example", "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
            // The VA subdomain gets its own entries because "*.provider.example" matches only one
            // label. It does not cover "x.va.provider.example".
            add("*.va.provider.example", "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
            add("*.provider.example", "sha256/Y9mvm0exBk1JoQ57f9Vm28jKo5lFm/woKcVxrYxu80o=")
            add("*.va.provider.example", "sha256/Y9mvm0exBk1JoQ57f9Vm28jKo5lFm/woKcVxrYxu80o=")
        }
    }

    // Pins for the same host pattern accumulate. A connection passes if any one of them matches,
    // so each added pin widens what is accepted.
    return CertificatePinner.Builder().apply {

        addCertificateReservePinsRuntime()

        extraPin?.apply {
            add("*.provider.example", this)
        }

        // The API key is used as a pin value and goes to one domain pattern only, depending on
        // vaEnabled.
        session?.apiKey?.apply {
            if (vaEnabled) {
                add("*.va.provider.example", this)
            } else {
                add("*.provider.example", this)
            }
        }

        // An empty stored pin is skipped, because OkHttp rejects a pin without a valid hash.
        certificateStore?.getPinnedHost()?.also { pin ->
            if (pin.isNotEmpty()) {
                Logger.d("Adding recovery cert from shared prefs...")
                add("*.provider.example", pin)
            } else {
                Logger.w("Recovery SHA is empty!")
            }
        }

        //logs each pin
        this.pins.forEach {
            Logger.d("pinned certs: $it")
        }
    }.build()
}

/**
 * Bodies are logged only when SDK debug logging is on. Otherwise the interceptor logs nothing.
 */
fun createLoggingInterceptor(): Interceptor = HttpLoggingInterceptor().apply {
    level = if (WelneVan.enableDebugLogging) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
}

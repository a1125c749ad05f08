/*
 * Base class for tests that need the ApiStub server and a signed-in SDK. A new server starts
 * before each test and stops after it, with settling passes that drain in-flight calls and
 * main-looper work. Its helpers follow the app's order: sessionToken signs in at the host API,
 * signIn starts the SDK with that token and waits for SUCCESS, and waitFor polls the main looper
 * for answers that arrive on background threads. stored and sockets read back what the server saw.
 */
package com.welnevan.androidsdk

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import apistub.ApiStub
import app.events.AppAction
import app.events.ChatState
import app.events.MessagingEvent
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.session.SdkSession
import com.squareup.moshi.Moshi
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.util.Date
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import android.content.Context
import com.welnevan.mpc.android.R

/** Test support: the API stand-in on the port the app's settings name, and waiting for the app. */
abstract class StandIn {
    /**
     * A new ApiStub each test, started in startServer and shut down in stopServer.
     */
    lateinit var server: ApiStub
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        // The fixed port is the one the app's settings name, so the app's own clients reach this
        // server without extra setup.
        server = ApiStub().apply { start(8443) }
        // FileProvider keeps the first test's app folders for the process; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Stops the websocket's reconnects, lets the calls in flight end against this test's server (a
     * sign-out's answer retried against the next test's server would sign that test out), stops the
     * server, then lets the answers in flight land: Robolectric empties the main looper between
     * tests, and an Rx main-thread hand-over lost that way would stall its stream for the tests that
     * follow in this sandbox.
     */
    @After
    fun stopServer() {
        SdkSession.dispatchAction(AppAction.Stop)
        settle()
        server.shutdown()
        settle()
    }

    private fun settle() {
        // About 300 ms of idle passes at 20 ms steps, which gives background answers time to post
        // to the main looper and run.
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** What the SDK told its host (WelneVan.listener) since [signIn]. */
    val events = mutableListOf<CirrusEvents>()

    /** Starts the SDK as the host does and signs in with the token the stand-in hands out. */
    fun signIn(email: String = "pat@example.com", password: String = "Welcome1") {
        // The listener goes in before start so that no event from start or setSessionToken is
        // missed.
        WelneVan.listener = object : CirrusListener {
            override fun onEvent(event: CirrusEvents) { events += event }
            override fun viewForError(event: CirrusEvents) = android.view.View(context)
        }
        WelneVan.start(context, context.getString(R.string.sdk_secret))
        WelneVan.setSessionToken(sessionToken(email, password))
        waitFor("SUCCESS") { CirrusEvents.SUCCESS in events }
    }

    /** Puts the SDK back on the user's own channels, whatever earlier tests in this process chose. */
    fun ownChannels() {
        SdkSession.setSelectedId(null) // a pushed video visit that an earlier test left waiting
        SdkSession.dispatchStreamEvent(MessagingEvent.StreamChanged(null))
        val user = SdkSession.getCurrentUser()!!
        // A Dependent made from the current user's id with every other field empty selects the
        // user's own channels.
        SdkSession.setState(ChatState.SelectedUser(Dependent(user.id, "", "", "", "", "", "", emptyList(), profileImageUrl = "")))
        SdkSession.getDataStore().refresh() // the latest state, which the screens get on start, is no longer a selection
    }

    /** How many of the app's websockets the stand-in reaches with a care-team line about stream 301. */
    fun sockets() = Regex("sent to (\\d+)").find(server.command("typing 301"))!!.groupValues[1].toInt()

    /** Runs the main looper until [done] holds (network answers arrive on background threads). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        // Gives up after 10 s; check throws IllegalStateException naming what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Signs in at the host API as the app does and answers the session token it hands out. */
    fun sessionToken(email: String = "pat@example.com", password: String = "Welcome1"): String {
        // An HS256 JWT with the client id as subject, scope sdk and a 60 s expiry, signed with the
        // client secret from resources.
        val bearer = Jwts.builder().claim("sub", context.getString(R.string.api_client_id)).claim("scope", "sdk")
            .setExpiration(Date(System.currentTimeMillis() + 60_000))
            .signWith(SecretKeySpec(context.getString(R.string.api_client_secret).toByteArray(), SignatureAlgorithm.HS256.jcaName))
            .compact()
        val request = Request.Builder().url("${server.baseUrl}/sdk/v2/public/sessions")
            .header("Authorization", "Bearer $bearer")
            .post("""{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())).build()
        // Posts the credentials synchronously and returns the access_token field of the JSON
        // answer.
        val body = OkHttpClient().newCall(request).execute().body!!.string()
        return Moshi.Builder().build().adapter(Map::class.java).fromJson(body)!!["access_token"] as String
    }

    @Suppress("UNCHECKED_CAST")
    fun stored(key: String) = synchronized(server.data) { (server.data[key] as List<Map<String, Any?>>?).orEmpty().toList() }
}

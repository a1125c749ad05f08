/*
 * Exercises the SDK's public entry object, WelneVan, end to end: checking the secret, taking a
 * session token, registering a push token, logging out, listing and opening channels, handling
 * push taps, refreshing the session and closing the SDK's screen. Each test points
 * WelneVan.listener at a recorder that appends every CirrusEvents value to the inherited events
 * list. It then makes one call and polls with waitFor until the events, SdkSession's state or the
 * server's stored rows show the result. Most tests call signIn first, and edits to server.data are
 * made under its lock.
 */
package com.welnevan.androidsdk

import app.events.ChatState
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.mpc.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelneVanTest : StandIn() {
    /**
     * Shared listener that records every event for waitFor to find, and answers error views with a
     * plain View.
     */
    private val listener = object : CirrusListener {
        override fun onEvent(event: CirrusEvents) { events += event }
        override fun viewForError(event: CirrusEvents) = android.view.View(context)
    }

    @Test
    fun startChecksTheSecret() {
        WelneVan.listener = listener
        // An unrecognised secret does not throw here: the rejection arrives later as
        // INVALID_SECRET through the listener, so the test polls for it.
        WelneVan.start(context, "bm90IGEgc2VjcmV0")
        waitFor("INVALID_SECRET") { CirrusEvents.INVALID_SECRET in events }

        // With the secret from the resources, start returns the intent that opens CirrusActivity.
        val intent = WelneVan.start(context, context.getString(R.string.sdk_secret))
        assertEquals(CirrusActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun sessionTokenConnectsAndLoadsTheUser() {
        val dataEvents = mutableListOf<CirrusDataEvents>()
        val credentials = mutableListOf<String>()
        WelneVan.listener = listener
        WelneVan.cirrusDataEventListener = object : CirrusDataEventListener {
            override fun onDataEvent(event: CirrusDataEvents) { dataEvents += event }
            override fun viewForError(event: CirrusDataEvents) = null
        }
        WelneVan.credentialIdListener = object : CredentialIdListener {
            override fun onCredentialIdReady(id: String) { credentials += id }
        }
        var connected = false
        // Subscribed before start, so the Connected state is seen even if the connection comes up
        // quickly; it is disposed once the wait ends.
        val states = SdkSession.getState().subscribe { if (it == ChatState.Connection2.Connected) connected = true }
        WelneVan.start(context, context.getString(R.string.sdk_secret))
        WelneVan.setSessionToken(sessionToken())

        waitFor("SUCCESS") { CirrusEvents.SUCCESS in events && connected }
        states.dispose()
        assertEquals(server.baseUrl, SdkSession.getPendingUrl())
        assertEquals(server.baseUrl.replace("https:", "wss:"), SdkSession.getAppName())
        assertEquals("d6fddce9ab364d54", SdkSession.getSdkId())
        assertTrue(CirrusDataEvents.Success in dataEvents)
        assertEquals("pat@example.com", SdkSession.getCurrentUser()!!.email)
        // The listener may report the same id more than once, so repeats are collapsed and only
        // the current user's id may remain.
        assertEquals(listOf(SdkSession.getCurrentUser()!!.credentialId), credentials.distinct())
        assertTrue(SdkSession.getCustomer() != null)

        // Changing the token's last four characters makes it invalid, and INVALID_JWT is expected
        // in return.
        WelneVan.setSessionToken(sessionToken().dropLast(4) + "AAAA")
        waitFor("INVALID_JWT") { CirrusEvents.INVALID_JWT in events }
    }

    @Test
    fun pushTokenThenLogout() {
        signIn()
        WelneVan.setPushToken("push-1")
        // Waits for both the server's device row with this token and an open socket.
        waitFor("device registered") { stored("devices").any { it["token"] == "push-1" } && sockets() > 0 }

        WelneVan.logout()
        // Logout has to deliver LOGGED_OUT, remove the device row and close every socket before
        // the wait ends.
        waitFor("logged out") { CirrusEvents.LOGGED_OUT in events && stored("devices").isEmpty() && sockets() == 0 }
        // the token manager is reset once the server has deleted the session
        waitFor("session deleted") { SdkSession.getAccountId() == "" }
    }

    @Test
    fun channelsAndPushTaps() {
        signIn()
        // Channels come back as id-to-name pairs, in the server's order.
        assertEquals(listOf("primary" to "Primary Care", "behavioral" to "Behavioral Health"), WelneVan.channels())
        WelneVan.navigateToChannel("behavioral")
        waitFor("channel opened") { SdkSession.getStream()?.id == "302" }
        // True means the SDK took the tap; it then opens stream 301 on its own.
        assertTrue(WelneVan.onPushNotificationSelected(StreamEventMetaData("301", "message:new")))
        waitFor("tapped stream opened") { SdkSession.getStream()?.id == "301" }
        // Stream 301 is now open, so a notification for it is not to be shown.
        assertFalse(WelneVan.shouldShowNotification("301", ""))
    }

    @Test
    fun refreshThenFinishTheSdkScreen() {
        signIn()
        val controller = Robolectric.buildActivity(CirrusActivity::class.java, WelneVan.intent).setup()
        val screen = controller.get()
        // The first user's name is changed in the server's data under its lock, because the
        // server's threads read the same map.
        @Suppress("UNCHECKED_CAST")
        synchronized(server.data) { (server.data["users"] as List<MutableMap<String, Any?>>)[0]["first_name"] = "Patty" }

        // refreshSession reloads the profile, so the new first name shows up in SdkSession.
        WelneVan.refreshSession()
        waitFor("profile reloaded") { SdkSession.getCurrentUser()?.firstName == "Patty" }
        WelneVan.sendCirrusAction(CirrusActions.FINISH_ACTIVITY)
        waitFor("screen finished") { screen.isFinishing }
        controller.pause().stop().destroy() // as the system does with a finished screen
    }
}

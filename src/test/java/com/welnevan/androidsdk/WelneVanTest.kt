package com.welnevan.androidsdk

import app.events.ChatState
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.mpc.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelneVanTest : StandIn() {
    private val events = mutableListOf<CirrusEvents>()
    private val listener = object : CirrusListener {
        override fun onEvent(event: CirrusEvents) { events += event }
        override fun viewForError(event: CirrusEvents) = android.view.View(context)
    }

    @Test
    fun startChecksTheSecret() {
        WelneVan.listener = listener
        WelneVan.start(context, "bm90IGEgc2VjcmV0")
        waitFor("INVALID_SECRET") { CirrusEvents.INVALID_SECRET in events }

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
        val states = SdkSession.getState().subscribe { if (it == ChatState.Connection2.Connected) connected = true }
        WelneVan.start(context, context.getString(R.string.sdk_secret))
        WelneVan.setSessionToken(sessionToken())

        waitFor("SUCCESS") { CirrusEvents.SUCCESS in events && connected }
        states.dispose()
        assertTrue(CirrusDataEvents.Success in dataEvents)
        assertEquals("pat@example.com", SdkSession.getCurrentUser()!!.email)
        assertEquals(listOf(SdkSession.getCurrentUser()!!.credentialId), credentials.distinct())
        assertTrue(SdkSession.getCustomer() != null)

        WelneVan.setSessionToken(sessionToken().dropLast(4) + "AAAA")
        waitFor("INVALID_JWT") { CirrusEvents.INVALID_JWT in events }
    }
}

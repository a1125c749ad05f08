/*
 * Opens the Insurance and Support rows and compares their (title, subtitle) pairs. Between loads
 * it changes the server's data under that map's lock, which moves the Member ID row from
 * unverified to the stored id.
 */
package com.welnevan.androidsdk.settings

import com.welnevan.androidsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Insurance and support, read-only lists from the profile's payor plan and the customer. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest : SettingsScreen() {

    @Test
    fun insuranceShowsThePayorPlan() {
        openSettings()
        tap("Insurance")
        waitFor("plan") { rows(R.id.progressRecyclerView).size == 2 }
        // no subscriber id yet (and a stream awaits verification)
        assertEquals(listOf("Insurance provider" to "Acme Insurance", "Member ID" to "Not verified yet"), rows(R.id.progressRecyclerView))
    }

    @Test
    fun subscriberIdShowsOnceNoStreamAwaitsVerification() {
        // This writes straight into the live plan record, so only a later load can show it, and
        // the first load still says not verified while stream 302 waits.
        synchronized(server.data) {
            @Suppress("UNCHECKED_CAST")
            ((pat()["payor_plans"] as List<MutableMap<String, Any?>>)[0])["subscriber_id"] = "NW1234567"
        }
        openSettings()
        tap("Insurance")
        waitFor("plan") { rows(R.id.progressRecyclerView).size == 2 }
        assertEquals("Member ID" to "Not verified yet", rows(R.id.progressRecyclerView)[1])

        synchronized(server.data) {
            @Suppress("UNCHECKED_CAST")
            (server.data["streams"] as List<MutableMap<String, Any?>>).first { it["id"] == "302" }["patient_queue_status"] = mapOf("status" to "assigned")
        }
        // Pausing and resuming the activity makes the screen load the plan again, now with no
        // stream waiting, so the stored id replaces the placeholder.
        controller.pause().resume()
        waitFor("verified id") { rows(R.id.progressRecyclerView).getOrNull(1) == ("Member ID" to "NW1234567") }
    }

    @Test
    fun supportShowsTheCustomersContacts() {
        openSettings()
        tap("Support")
        waitFor("support rows") { rows(R.id.support_info_list).size == 2 }
        assertEquals(listOf("Technical support" to "Write to support@northwind.example", "Report a medical concern" to "555-0100"),
            rows(R.id.support_info_list))
    }
}

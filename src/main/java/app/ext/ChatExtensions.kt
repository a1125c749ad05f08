/*
 * Small extensions on View, TextView, Context and nullable String that set visibility, text,
 * accessibility events and a time formatter.
 */
package app.ext

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * Helpers the chat screens use beside those in ExtensionsKt.
 */

/** Shows a bottom panel (the ask-location prompt) in place. */
fun View.reveal() {
    visibility = View.VISIBLE
}

/** Takes a bottom panel away again; it no longer takes space. */
fun View.conceal() {
    visibility = View.GONE
}

/** The question on its first line, the subtitle under it. */
fun TextView.setupWithSubtitle(question: String, subtitle: String) {
    // Joins the two with a newline, so they show as two lines of one text view.
    text = "$question\n$subtitle"
}

/** Moves accessibility focus to this view, so a screen reader reads it out. */
fun View.announceSelected() {
    // Sends a focused event for this view only and does not change which view holds input focus.
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
}

/**
 * Asks the accessibility service to speak the text without moving focus.
 */
fun View.announceText(text: String) = announceForAccessibility(text)

/** The time of day in the device's 12 or 24 hour style, with the date in front. */
fun Context.timeFormat(): DateTimeFormatter = dateTimeFormatter(true)

/**
 * Works on a nullable receiver: null and "" both give false.
 */
fun String?.isNotEmpty() = !isNullOrEmpty()

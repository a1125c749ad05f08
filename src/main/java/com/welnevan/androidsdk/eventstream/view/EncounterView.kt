/*
 * Declares what a conversation screen must provide: it is also a list-update callback and a
 * coroutine scope, exposes its events as RxJava streams, and takes commands for dialogs, alerts,
 * errors and the back button.
 */
package com.welnevan.androidsdk.eventstream.view

import app.chat.VisibleItemSource
import app.chat.ConversationEvent

import androidx.recyclerview.widget.ListUpdateCallback

import io.reactivex.Observable

import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent

import kotlinx.coroutines.CoroutineScope

interface EncounterView: VisibleItemSource, ListUpdateCallback, CoroutineScope {
    val viewEvents: Observable<ConversationEvent>
    fun sendEvents(): Observable<String>
    fun typingEvents(): Observable<TextViewTextChangeEvent>
    fun showSubscriberVerificationDialog()
    fun updateBackButton(hidden: Boolean = false)
    fun showExitEncounterQueueAlert(title: String)
    /**
     * The return type is a non-null String even when defaultValue is null.
     */
    fun getStringResource(id: Int, defaultValue: String? = null): String
    fun onShowError(title: String? = null, message: String? = null)
    fun onVideoSessionReady()
}

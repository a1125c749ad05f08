/*
 * Declares the chat calls: a setup step that takes a Context, plus calls that take an Activity or
 * a MetaData profile.
 */
package app.core

import android.app.Activity
import android.content.Context
import session.MetaData

/**
 * Starts and shows the chat SDK for the host app.
 */
interface ChatManager {
    fun initialize(context: Context)
    fun showChat(activity: Activity)
    fun setUserProfile(userProfile: MetaData)
    fun clearChat()
}

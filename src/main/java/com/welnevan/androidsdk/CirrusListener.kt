/*
 * Receives SDK events and must supply a non-null view for errors.
 */
package com.welnevan.androidsdk

import android.view.View
import androidx.annotation.Keep

@Keep
interface CirrusListener {
    fun onEvent(event: CirrusEvents)

    fun viewForError(event: CirrusEvents): View
}

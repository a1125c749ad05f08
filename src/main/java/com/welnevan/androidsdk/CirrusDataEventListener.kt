/*
 * Receives SDK data events and may supply a view for showing errors.
 */
package com.welnevan.androidsdk

import android.view.View
import androidx.annotation.Keep

@Keep
interface CirrusDataEventListener {
    fun onDataEvent(event: CirrusDataEvents)

    fun viewForError(event: CirrusDataEvents): View?
}

/*
 * Builds a full error panel for one error event. Construction inflates the error layout into this
 * view and then fills its image, title and description, using the logged-out resources for
 * LOGGED_OUT and the generic error resources for every other event. Child views are looked up by
 * id through a small cache, so repeated lookups reuse the first match. Inflation has to run before
 * the error is set, because the lookups only find children once the layout has been added.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.R.drawable as DrawableIds
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.id as ViewIds

class ErrorView(context: Context, error: CirrusEvents) : ConstraintLayout(context) {
    /**
     * Holds only views that were actually found, so an id with no matching child is searched again
     * on each call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    init {
        inflateLayout(context)
        setError(error)
    }

    /**
     * Called once from init, so the panel's content is fixed for the life of this view.
     */
    private fun setError(error: CirrusEvents) {
        when (error) {
            CirrusEvents.LOGGED_OUT -> showLoggedOutError()
            else -> showDefaultError()
        }
    }

    private fun inflateLayout(context: Context) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout.
        inflater.inflate(LayoutIds.error_view, this)
    }

    private fun showDefaultError() {
        // The cast is non-null, so an id that is missing from the layout throws here instead of
        // being skipped.
        val logo = findViewCached(ViewIds.errorImage) as ImageView
        logo.setImageDrawable(context.getDrawable(DrawableIds.error_icon))

        val title = findViewCached(ViewIds.errorTitle) as TextView
        title.text = context.getString(StringIds.errorTitle)

        val description = findViewCached(ViewIds.errorDescription) as TextView
        description.text = context.getString(StringIds.errorDescription)
    }

    private fun showLoggedOutError() {
        val logo = findViewCached(ViewIds.errorImage) as ImageView
        logo.setImageDrawable(context.getDrawable(DrawableIds.logged_out_icon))

        val title = findViewCached(ViewIds.errorTitle) as TextView
        title.text = context.getString(StringIds.loggedOutTitle)

        val description = findViewCached(ViewIds.errorDescription) as TextView
        description.text = context.getString(StringIds.loggedOutDescription)
    }

    private fun findViewCached(id: Int): View? {
        return viewCache[id] ?: run { findViewById<View>(id)?.also { viewCache[id] = it } }
    }
}

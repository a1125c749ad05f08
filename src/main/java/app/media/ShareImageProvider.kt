package app.media

import android.content.Intent
import android.graphics.Bitmap
import io.reactivex.Observable

interface ShareImageProvider {

    /**
     * Authority string this provider is registered under.
     */
    val authority: String

    /**
     * Returns an observable of a Bitmap loaded from the given intent.
     */
    fun loadBitmap(intent: Intent, mimeType: String): Observable<Bitmap>
}

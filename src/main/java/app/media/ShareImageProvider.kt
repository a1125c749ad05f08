package app.media

import android.content.Intent
import android.graphics.Bitmap
import io.reactivex.Observable

interface ShareImageProvider {

    /**
     * Creates a new, empty image file and returns its path; an empty string when none could be made.
     */
    fun getAuthority(): String

    /**
     * Returns an observable of a Bitmap loaded from the given intent, or from the image at path.
     */
    fun loadBitmap(intent: Intent?, path: String): Observable<Bitmap>
}

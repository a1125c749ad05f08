/*
 * Base holder for rows that show an image in the imageView each subclass supplies, either from a
 * URL loaded with Glide or from a ready bitmap. showAttachment and showBitmap record the event id
 * and use it as the view's transition name. Assigning a non-empty messageText starts the Glide
 * load, and when that load ends, failed or not, the event id goes to the optional subject. clear
 * hides the image and drops its transition name and tag.
 */
package eventstream.viewholder

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import io.reactivex.subjects.Subject
import com.bumptech.glide.request.RequestListener

abstract class AttachmentViewHolder(
    itemView: View, private val imageLoadSubject: Subject<String>?
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Only showBitmap and showAttachment change this; the listener reads it when a load ends, so
     * it reports the id current at that moment.
     */
    var eventId: String = "x"
        private set

    var messageText: String = ""
        set(value) {
            field = value
            // An empty value is stored but starts no load, which showBitmap relies on to show its
            // bitmap without a URL load.
            if (value.isNotEmpty()) {
                loadImage(value)
            }
        }

    private fun loadImage(url: String) {
        Glide.with(imageView)
            .load(url)
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
            .listener(object : RequestListener<Drawable> {
                // The event id is reported once loading ends, whether it failed or succeeded
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoadSubject?.onNext(eventId)
                    // Returning false lets Glide carry on with its own handling and put the image
                    // or error into the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: com.bumptech.glide.load.DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoadSubject?.onNext(eventId)
                    return false
                }

            }).into(imageView)
    }

    abstract val imageView: ImageView

    fun clear() {
        imageView.visibility = View.GONE
        imageView.transitionName = null
        imageView.tag = null
    }

    fun showBitmap(bitmap: Bitmap, eventId: String) {
        this.eventId = eventId
        this.messageText = ""
        // Cancels any Glide request on the view, so a late URL load cannot overwrite the bitmap
        // set below.
        Glide.with(imageView).clear(imageView)
        imageView.visibility = View.VISIBLE
        imageView.transitionName = eventId
        imageView.setImageBitmap(bitmap)
    }

    fun showAttachment(attachmentUrl: String, eventId: String) {
        this.eventId = eventId
        // Set after eventId because this setter starts the load, and a load that ends early must
        // already report the new id.
        this.messageText = attachmentUrl
        imageView.visibility = View.VISIBLE
        imageView.transitionName = eventId
    }
}

/*
 * Shows one stream row in a RecyclerView: create inflates the cell, and bind fills the header,
 * details, icon and red-dot action indicator. The holder keeps the last bound StreamViewModel. A
 * tap clears that model's red dot, rebinds to hide the indicator, then emits the stream id on the
 * shared PublishSubject.
 */
package ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.dependents.StreamViewModel
import com.welnevan.androidsdk.widgets.ProfileImageView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds
import io.reactivex.subjects.PublishSubject

class StreamViewHolder private constructor(
		view: View,
		listener: PublishSubject<String>
) : RecyclerView.ViewHolder(view) {

	/**
	 * Placeholder until bind replaces it, since the click handler always reads whichever model was
	 * bound last.
	 */
	private var stream: StreamViewModel = StreamViewModel("")

	init {
		view.setOnClickListener {
			// This changes the bound model object itself, so anything else holding that same
			// instance sees the cleared flag.
			stream.redDot = false
			bind(stream)
			listener.onNext(stream.streamId)
		}
	}

	/**
	 * Looked up on every access rather than cached, so each bind searches the item view again.
	 */
	private val headerView: TextView
		get () = itemView.findViewById(ViewIds.stream_header)

	private val detailsView: TextView
		get() = itemView.findViewById(ViewIds.stream_details)

	private val streamIcon: ProfileImageView
		get() = itemView.findViewById(ViewIds.stream_icon)

	private val actionIcon: View
		get() = itemView.findViewById<ImageView>(ViewIds.stream_action_icon)

	fun bind(incomingStream: StreamViewModel) {
		this.stream = incomingStream
		headerView.text = stream.header
		detailsView.text = stream.details
		streamIcon.hideInitials()
		// A user profile takes priority over the image URL; with neither, the icon is cleared of
		// what a previous bind left in it.
		if (stream.user != null) {
			streamIcon.setProfile(stream.user!!)
		} else if (stream.imageUrl.isNotEmpty()) {
			streamIcon.loadImage(stream.imageUrl)
		} else {
			Glide.with(streamIcon.context).clear(streamIcon.getImageView())
		}
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
		if (stream.redDot) {
			actionIcon.visibility = View.VISIBLE
		} else {
			actionIcon.visibility = View.INVISIBLE
		}
	}

	companion object Factory {
		fun create(
			parent: ViewGroup,
			listener: PublishSubject<String>
		) : StreamViewHolder {
			val inflater = LayoutInflater.from(parent.context)
			val view = inflater.inflate(LayoutIds.stream_cell, parent, false)
			return StreamViewHolder(
				view,
				listener
			)
		}
	}
}

/*
 * Binds a Dependent to a user row, showing its profile image and display name. Factory.inflate
 * only returns the view, so callers build the holder themselves, and subclasses may override bind.
 */
package ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ext.getDependentDisplayName
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.widgets.ProfileImageView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.id as ViewIds

open class UserViewHolder (
	view: View
) : RecyclerView.ViewHolder(view) {
	open fun bind(user: Dependent) {
		itemView.findViewById<ProfileImageView>(ViewIds.user_profile_image).setProfile(user)
		itemView.findViewById<TextView>(ViewIds.user_name).text = user.getDependentDisplayName()
	}

	companion object Factory {
		/**
		 * Inflates without attaching, because RecyclerView attaches rows itself.
		 */
		fun inflate(parent: ViewGroup) : View {
			val inflater = LayoutInflater.from(parent.context)
			return inflater.inflate(LayoutIds.user_cell, parent, false)
		}
	}
}

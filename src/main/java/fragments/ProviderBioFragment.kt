package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.ToolbarState
import chat.ToolbarSourceImpl
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.Doctor
import com.welnevan.androidsdk.widgets.ProfileImageView

/**
 * The active encounter's provider: picture, name, title and bio, over the conversation.
 */
class ProviderBioFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.provider_bio, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<ProfileImageView>(R.id.provider_image).setProfile(
            Doctor(args.getString(ID).orEmpty(), args.getString(NAME).orEmpty(), args.getString(IMAGE).orEmpty(), args.getString(INITIALS))
        )
        view.findViewById<TextView>(R.id.provider_name).text = args.getString(NAME)
        view.findViewById<TextView>(R.id.provider_title).text = args.getString(TITLE)
        view.findViewById<TextView>(R.id.provider_bio).text = args.getString(BIO)
    }

    override fun onStart() {
        super.onStart()
        ToolbarSourceImpl.publish(ToolbarState.ToolbarTitleState(getString(R.string.provider_bio)))
        ToolbarSourceImpl.publish(ToolbarState.ShowBioMenuButton(false))
        ToolbarSourceImpl.setDismissed(true)
    }

    override fun onStop() {
        super.onStop()
        ToolbarSourceImpl.publish(ToolbarState.ToolbarHidden)
    }

    companion object {
        private const val ID = "provider_id"
        private const val NAME = "provider_name"
        private const val IMAGE = "provider_image"
        private const val INITIALS = "provider_initials"
        private const val TITLE = "provider_title"
        private const val BIO = "provider_bio"

        fun newInstance(doctor: Doctor) = ProviderBioFragment().apply {
            arguments = Bundle().apply {
                putString(ID, doctor.id)
                putString(NAME, doctor.name)
                putString(IMAGE, doctor.profileImageUrl)
                putString(INITIALS, doctor.initials)
                putString(TITLE, doctor.title)
                putString(BIO, doctor.bio)
            }
        }
    }
}

/*
 * Shows one image from a URL in a zoomable view on a black background, with a button that goes
 * back. newInstance stores the URL in the arguments, onCreate reads it back, onCreateView inflates
 * the layout and keeps its views in fields, and onViewCreated starts the Glide load. A failed load
 * is logged and reported with a short toast.
 */
package fragments

import com.bumptech.glide.request.target.Target
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.jsibbold.zoomage.ZoomageView
import com.welnevan.androidsdk.R.string as StringIds
import viewbinding.ZoomageBinding
import logging.Logger
import com.bumptech.glide.request.RequestListener

/**
 * Generic fragment that loads a view with a zoomable and draggable image.
 */
class ImageViewerFragment : BaseFragment() {

	private val cachedViews = mutableMapOf<Int, View>()

	private var button: Button? = null
	private var imageView: ZoomageView? = null
	private var imageUrl: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Null when the fragment was built without this argument, for example not through
		// newInstance.
		imageUrl = arguments?.getString(ARG_IMAGE_URL)

		enterTransition = Fade()
		exitTransition = Fade()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val zoomageBinding = ZoomageBinding.inflate(inflater, container, false)
		zoomageBinding.bindViews()
		return zoomageBinding.root
	}

	override fun onPause() {
		super.onPause()
		// Starts any postponed enter transition on pause, as the load listener also does on
		// success or failure.
		startPostponedEnterTransition()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		view.setBackgroundColor(Color.BLACK)

		// Both callbacks return false, so Glide still applies its own result to the view, and each
		// starts the postponed enter transition so it does not wait on the load.
		val glideListener = object : RequestListener<Drawable> {
			override fun onLoadFailed(
				e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
			): Boolean {
				Logger.logException(e)
				Toast.makeText(context, getString(StringIds.image_load_error), Toast.LENGTH_SHORT)
					.show()
				startPostponedEnterTransition()
				return false
			}

			override fun onResourceReady(
				resource: Drawable?,
				model: Any?,
				target: Target<Drawable>?,
				dataSource: DataSource?,
				isFirstResource: Boolean,
			): Boolean {
				startPostponedEnterTransition()
				return false
			}
		}

		// imageView was set by bindViews during onCreateView, which runs before this method, so
		// the non-null assertion holds here.
		Glide.with(view)
			.load(imageUrl)
			.listener(glideListener)
			.into(imageView!!)
	}

	private fun ZoomageBinding.bindViews() {
		// The qualified this targets the fragment's field, because a bare button here would name
		// the binding's own property.
		this@ImageViewerFragment.button = this.button
		imageView = this.zoomImage

		button?.setOnClickListener(::onBackClicked)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		cachedViews.clear()
	}

	/**
	 * Pops the back stack of parentFragmentManager, returning to the previous screen.
	 */
	private fun onBackClicked(view: View) {
		parentFragmentManager.popBackStack()
	}

	companion object {

		const val ARG_IMAGE_URL = "IMAGE_URL"

		/**
		 * Use this factory method to create a new instance of
		 * this fragment using the provided parameters.
		 *
		 * @param imageUrl String with url of image that should be loaded in view.
		 *
		 * @return A new instance of fragment ImageViewerFragment.
		 */
		fun newInstance(imageUrl: String): ImageViewerFragment {
			val fragment = ImageViewerFragment()
			val args = Bundle()
			args.putString(ARG_IMAGE_URL, imageUrl)
			fragment.arguments = args
			return fragment
		}
	}
}

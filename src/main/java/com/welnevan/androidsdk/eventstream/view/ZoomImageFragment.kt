/*
 * Shows a single image full screen with pinch zoom. newInstance stores the image URL and a
 * shared-element transition name, onCreate reads them and sets fade transitions, and onCreateView
 * postpones the enter transition. onViewCreated loads the image with Glide into the zoomable view
 * and starts the transition once loading succeeds or fails. Fullscreen is entered on attach and
 * left on detach, where the shared toolbar is also hidden.
 */
package com.welnevan.androidsdk.eventstream.view

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welnevan.androidsdk.R
import com.jsibbold.zoomage.ZoomageView

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import app.chat.ToolbarState
import app.ext.enterFullscreen
import app.ext.exitFullscreen
import fragments.BaseFragment
import logging.Logger
import chat.ToolbarSource
import chat.ToolbarSourceImpl

class ZoomImageFragment: BaseFragment() {

    private var imageUrl: String? = null
    private var transitionName: String? = null

    private val viewEventSink: ToolbarSource = ToolbarSourceImpl

    /**
     * Pops the top entry of the parent fragment manager's back stack.
     */
    private fun onBackButtonClick(view: View) {
        parentFragmentManager.popBackStack()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with exitFullscreen in onDetach, so each attach and detach cycle switches
        // fullscreen on once and off once.
        enterFullscreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageUrl = arguments?.getString(IMAGE_ARG)
        transitionName = arguments?.getString(TRANSITION_ARG)
        // The transitions are set before the view exists, so the fade applies when the fragment is
        // added and when it is removed.
        enterTransition = Fade()
        exitTransition = Fade()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.zoom_image_view, container, false)
            // The transition starts once the image has loaded or failed to load
            postponeEnterTransition()
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        exitFullscreen()
        viewEventSink.publish(ToolbarState.ToolbarHidden)
    }

    override fun onPause() {
        super.onPause()
        // Don't leave a postponed transition pending
        startPostponedEnterTransition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.BLACK)

        val zoomageView = requireView().findViewById<ZoomageView>(R.id.zoomage_image)
        // The caller passes the same name it gave the source view, so the shared-element
        // transition can match the two views.
        zoomageView.transitionName = transitionName
        requireView().findViewById<Button>(R.id.backButton)
            .setOnClickListener { onBackButtonClick(it) }

        // Glide.with(view) ties the request to the lifecycle of the view's host, so the load is
        // cleared when that host is destroyed.
        Glide.with(view)
            .load(imageUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    error: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.instance.error(error)
                    // On failure the error is logged and a short toast is shown, and the
                    // transition is still started so the screen does not stay postponed.
                    Toast.makeText(context, getString(R.string.cirrus_fetch_image_failed_toast), Toast.LENGTH_SHORT).show()
                    startPostponedEnterTransition()
                    // Returning false lets Glide carry on with its normal failure handling on the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    startPostponedEnterTransition()
                    // Returning false lets Glide put the loaded drawable into the zoomable view
                    // itself.
                    return false
                }
            })
            .into(requireView().findViewById<ZoomageView>(R.id.zoomage_image))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The same keys are used to write the arguments in newInstance and to read them back in
         * onCreate.
         */
        private const val IMAGE_ARG = "IMAGE_ARG"
        private const val TRANSITION_ARG = "TRANSITION_ARG"

        fun newInstance(imageUrl: String, transitionName: String): ZoomImageFragment {
            val fragment = ZoomImageFragment()
            val args = Bundle()
            args.putString(IMAGE_ARG, imageUrl)
            args.putString(TRANSITION_ARG, transitionName)
            fragment.arguments = args
            return fragment
        }
    }
}

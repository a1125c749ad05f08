/*
 * Runs a video call over an OpenTok session. onCreate reads the session id, token and API key
 * extras written by start, builds the presenter, then builds the session, attaches the presenter's
 * listeners and connects. Callbacks arrive through PublisherListener. onCallStarted creates and
 * publishes the camera publisher, and onStreamReceived subscribes to the first remote stream. The
 * remaining callbacks show or hide status text or finish the activity. The end-call button and
 * onDestroy both disconnect the session.
 */
package com.welnevan.androidsdk.video.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.video.presenter.VideoSessionPresenterImpl
import videocall.PublisherListener

/**
 * A video visit: connects to the OpenTok session the server created for the stream, publishes the
 * camera once connected and shows the care team's stream when it arrives. The presenter supplies
 * the OpenTok listeners and reports their events.
 */
class VideoSessionActivity : AppCompatActivity(), PublisherListener {
    private lateinit var presenter: VideoSessionPresenterImpl
    private var session: Session? = null
    private var publisher: Publisher? = null
    private var subscriber: Subscriber? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_session)
        // Missing extras become empty strings rather than null, so the builders always get a
        // value.
        val sessionId = intent.getStringExtra(SESSION_ID).orEmpty()
        presenter = VideoSessionPresenterImpl(this, lifecycle, sessionId)
        // Listeners are attached before connect, so no session or connection event is missed.
        session = Session.Builder(this, intent.getStringExtra(API_KEY).orEmpty(), sessionId)
            .sessionOptions(TextureSessionOptions())
            .build().apply {
                setSessionListener(presenter.getSessionListener())
                setConnectionListener(presenter.getConnectionListener())
                connect(intent.getStringExtra(TOKEN).orEmpty())
            }
        // Only disconnects the session; this handler does not finish the activity itself.
        findViewById<Button>(R.id.end_call_button).setOnClickListener { session?.disconnect() }
    }

    override fun onDestroy() {
        session?.disconnect()
        publisher?.destroy()
        super.onDestroy()
    }

    override fun onCallStarted() {
        // Kept in the field so that onDestroy can destroy it.
        val publisher = Publisher.Builder(this).build().also { publisher = it }
        publisher.setPublisherListener(presenter.getPublisherListener())
        // The view is added before publishing; the container's visibility then follows
        // onPublishStarted and onPublishStopped.
        findViewById<FrameLayout>(R.id.publisher_container).addView(publisher.view)
        session?.publish(publisher)
    }

    override fun onPublishStarted() {
        findViewById<View>(R.id.publisher_container).visibility = View.VISIBLE
    }

    override fun onPublishStopped() {
        findViewById<View>(R.id.publisher_container).visibility = View.GONE
    }

    override fun onStreamReceived(stream: Stream) {
        // Only the first stream is shown. Later ones are ignored, even after that one ends,
        // because subscriber is never cleared.
        if (subscriber != null) return
        val subscriber = Subscriber.Builder(this, stream).build().also { subscriber = it }
        subscriber.setSubscriberListener(presenter.getSubscriberListener())
        subscriber.setVideoListener(presenter.getVideoListener())
        findViewById<FrameLayout>(R.id.subscriber_container).addView(subscriber.view)
        session?.subscribe(subscriber)
    }

    override fun onReconnecting() {
        showStatus(R.string.reconnecting)
    }

    override fun onReconnected() {
        // Hides the status text whatever it was showing, including a quality message.
        findViewById<TextView>(R.id.status_text).visibility = View.GONE
    }

    override fun onQualityChanged(quality: Int) {
        // quality goes straight to setText as a string resource id.
        showStatus(quality)
    }

    override fun onCallEnded() {
        finish()
    }

    private fun showStatus(text: Int) {
        findViewById<TextView>(R.id.status_text).apply {
            setText(text)
            visibility = View.VISIBLE
        }
    }

    companion object {
        private const val SESSION_ID = "session_id"
        private const val TOKEN = "token"
        private const val API_KEY = "api_key"

        /**
         * The keys used here must match the ones onCreate reads.
         */
        fun start(context: Context, sessionId: String, token: String, apiKey: String) {
            context.startActivity(
                Intent(context, VideoSessionActivity::class.java)
                    .putExtra(SESSION_ID, sessionId)
                    .putExtra(TOKEN, token)
                    .putExtra(API_KEY, apiKey)
            )
        }
    }
}

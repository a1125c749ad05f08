package videocall

import com.opentok.android.Stream

/**
 * Callbacks for publishing, incoming stream, reconnection, call start and end, and quality
 * changes.
 */
interface PublisherListener {

	fun onStreamReceived(stream: Stream)

	fun onPublishStarted()

	fun onPublishStopped()

	fun onReconnecting()

	fun onReconnected()

	fun onCallEnded()

	fun onQualityChanged(quality: Int)

	fun onCallStarted()

}

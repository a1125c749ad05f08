/*
 * A lifecycle-aware video view that supplies OpenTok session, connection, publisher, subscriber
 * and video listeners. Any of these listeners may be null.
 */
package app.video

import androidx.lifecycle.LifecycleEventObserver
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.SubscriberKit

interface VideoSessionView : LifecycleEventObserver {
  fun getVideoListener(): SubscriberKit.VideoListener?
  fun getSessionListener(): Session.SessionListener?
  fun getPublisherListener(): PublisherKit.PublisherListener?
  fun getConnectionListener(): Session.ConnectionListener?
  fun getSubscriberListener(): SubscriberKit.SubscriberListener?
}

/*
 * Flags a stream whose patient ID differs from the session user's ID; two nulls count as equal.
 */
package app.ext

import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.session.SdkSession
import session.Session2 as UserSession

fun Stream.isStreamForOtherUser(sdkSession: UserSession? = SdkSession) =
     sdkSession?.currentUser?.id != patient?._id

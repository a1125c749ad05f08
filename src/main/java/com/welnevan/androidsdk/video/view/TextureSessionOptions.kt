package com.welnevan.androidsdk.video.view

import com.opentok.android.Session

/**
 * Session options that make the session render video with texture views.
 */
internal class TextureSessionOptions: Session.SessionOptions() {
    /**
     * Returning true makes the session render published and subscribed video into texture views.
     */
    override fun useTextureViews(): Boolean = true
}

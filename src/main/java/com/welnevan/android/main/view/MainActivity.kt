/*
 * Turns the session's DeviceState into what the user sees. Connecting starts SignInActivity;
 * Disconnected closes the chat and shows the lock screen; Connected hides the lock screen and
 * opens the chat through SdkHandlerImpl. onCreate picks the first state and later states arrive
 * through session.state. Results from sign-in and the chat change the state, log out or close the
 * app, and push intents pass their stream to SdkHandlerImpl.
 */
package com.welnevan.android.main.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.core.AuthSession
import app.ext.disposeAll
import app.ui.binding.MainBinding
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.view.SignInActivity
import com.welnevan.android.session.SdkHandlerImpl
import com.welnevan.androidsdk.StreamEventMetaData
import com.welnevan.androidsdk.WelneVan
import devicestate.DebugEvent
import devicestate.DeviceState
import io.reactivex.disposables.Disposable
import logout.LogoutListener

/**
 * Launcher: follows the session's state. Signed out shows sign-in, locked (or no passcode yet)
 * shows the lock screen, unlocked starts the chat SDK.
 */
class MainActivity : AppCompatActivity(), LogoutListener {
    private lateinit var binding: MainBinding
    private val session: AuthSession = AppSession
    /**
     * Disposed in onDestroy.
     */
    private val subscriptions = ArrayList<Disposable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lockScreenView.logoutListener = this
        handOnPush(intent)

        // Checked in order: isBiometricEnabled false gives Connecting, then isLoggedIn gives
        // Disconnected, otherwise Connected.
        session.setState(
            when {
                !session.isBiometricEnabled -> DeviceState.Connecting
                session.isLoggedIn -> DeviceState.Disconnected
                else -> DeviceState.Connected
            }
        )
        // distinctUntilChanged drops a repeated state, so setting the same state twice does not
        // start sign-in or the chat twice.
        subscriptions.add(session.state.distinctUntilChanged().subscribe { onState(it) })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handOnPush(intent)
    }

    override fun onDestroy() {
        disposeAll(subscriptions)
        super.onDestroy()
    }

    override fun onLogout() {
        session.setAuthEvent(DebugEvent.DebugEventIdle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The first match wins. A chat returning RESULT_OK logs out; any other chat return
        // finishes only when isLoggedIn is false. Sign-in without RESULT_OK finishes, and sign-in
        // with it moves to Disconnected and the lock screen.
        when {
            // the chat ends with RESULT_OK when the user signs out there
            requestCode == CHAT && resultCode == RESULT_OK -> onLogout()
            // left the chat, or sign-in, without signing in or out: leave the app, unless it just locked
            requestCode == CHAT && !session.isLoggedIn -> finish()
            requestCode == SIGN_IN && resultCode != RESULT_OK -> finish()
            requestCode == SIGN_IN -> session.setState(DeviceState.Disconnected)
        }
    }

    private fun onState(state: DeviceState) {
        when (state) {
            DeviceState.Connecting -> {
                binding.lockScreenView.visibility = View.GONE
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(this, SignInActivity::class.java), SIGN_IN)
            }
            DeviceState.Disconnected -> {
                // finishActivity closes any activity this one started for result with the CHAT
                // code.
                finishActivity(CHAT)
                binding.lockScreenView.showLockScreen()
            }
            DeviceState.Connected -> {
                binding.lockScreenView.visibility = View.GONE
                // initialize runs before showChat on every Connected state.
                SdkHandlerImpl.initialize(this)
                SdkHandlerImpl.showChat(this)
            }
            else -> Unit
        }
    }

    // A tapped push opens this screen with the stream and event; the SDK gets them once it is ready.
    private fun handOnPush(intent: Intent) {
        // Without a stream id nothing happens; a missing event type becomes an empty string.
        val streamId = intent.getStringExtra(WelneVan.NOTIFICATION_KEY_STREAM_ID) ?: return
        SdkHandlerImpl.setUserProfile(
            StreamEventMetaData(streamId, intent.getStringExtra(WelneVan.NOTIFICATION_KEY_EVENT_TYPE) ?: "")
        )
    }

    companion object {
        private const val CHAT = 1
        private const val SIGN_IN = 2
    }
}

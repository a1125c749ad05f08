/*
 * Reacts to system connectivity callbacks by logging each one and, on loss or unavailability,
 * driving the session. A lost network sets the connection state to Disconnected and dispatches
 * AppAction.Start. An unavailable network dispatches AppAction.Stop. The available and losing
 * callbacks only log.
 */
package app.network2

import android.net.ConnectivityManager
import android.net.Network
import app.events.AppAction
import app.events.ChatState
import logging.Logger
import session.Session2

class NetworkStateObserver(
    private val session: Session2,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        Logger.tag("NetworkStateObserver").debug("onAvailable()")
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        Logger.tag("NetworkStateObserver").debug("onLosing()")
    }

    override fun onLost(network: Network) {
        Logger.tag("NetworkStateObserver").debug("onLost()")
        session.setState(ChatState.Connection2.Disconnected)

        session.dispatchAction(AppAction.Start)
    }

    override fun onUnavailable() {
        Logger.tag("NetworkStateObserver").debug("onUnavailable()")

        session.dispatchAction(AppAction.Stop)
    }
}

/*
 * Turns ConnectivityManager network callbacks into DeviceState changes on the given AppSession. An
 * available network sets RecoveryStarted and a lost one sets Reconnecting, while the losing and
 * unavailable callbacks only log.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import com.welnevan.android.auth.model.authentication.AppSession
import logging.Logger
import devicestate.DeviceState

class NetworkStateObserver(private val session: AppSession) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        Logger.tag("APP").debug("NetworkStateObserver() -> onAvailable()")
        session.setState(DeviceState.Recovering.RecoveryStarted)
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        Logger.tag("APP").debug("NetworkStateObserver() -> onLosing()")
    }

    /**
     * Losing the network sets the Reconnecting state; its return (onAvailable) starts recovery.
     */
    override fun onLost(network: Network) {
        Logger.tag("APP").debug("NetworkStateObserver() -> onLost()")
        session.setState(DeviceState.Recovering.Reconnecting())
    }

    /**
     * Only logs, so the session keeps whatever state it last had.
     */
    override fun onUnavailable() {
        Logger.tag("APP").debug("NetworkStateObserver() -> onUnavailable()")
    }
}

/*
 * Tracks whether the device has a network usable for cloud sync, as one ISyncCondition.
 * checkAvailable reads the active network into networkState. On its first successful call it also
 * registers this object with ConnectivityManager, so the platform callbacks below keep that state
 * current. onCapabilitiesChanged and onLost recompute the state from the active network and report
 * changes to the NetworkCallback set by registerCallback, as an old and new state pair. release
 * unregisters and clears the flag, so a later checkAvailable registers again.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.condition

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ISyncCondition
import com.oplus.smartsidebar.utils.runInBackground

/**
 * 网络监听条件
 */
class NetworkCondition : ConnectivityManager.NetworkCallback(), ISyncCondition {

    companion object {
        const val TAG = "NetworkCondition"

        // delay in ms before checking the network state again after a network is lost
        const val NETWORK_LOST_CHECK_DELAY = 2000L
    }

    // 当前网络状态
    var networkState: NetworkState = NetworkState.DISCONNECT

    /**
     * Set by onAvailable and cleared by onLost; the delayed recheck in onLost uses it to tell
     * whether a network came back during the wait.
     */
    private var currentNetwork: Network? = null
    /**
     * True only after registerNetworkCallback has returned without throwing; release sets it back
     * to false.
     */
    private var isRegistered: Boolean = false
    /**
     * Null until registerCallback is called, so state changes before that are stored but reported
     * to no one.
     */
    private var networkCallback: NetworkCallback? = null

    /**
     * Obtain the downlink bandwidth information of the current network
     */
    private fun getBandwidthKbps(): Int {
        // Returns -1 when the service, the active network or its capabilities are missing, so
        // onLost treats having no active network as having no bandwidth.
        val connectivityManager = App.sContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = connectivityManager?.activeNetwork
        val capabilities = connectivityManager?.getNetworkCapabilities(network)
        val bandWidth = capabilities?.linkDownstreamBandwidthKbps ?: -1
        DebugLog.d(TAG, "getBandwidthKbps $bandWidth kbps")
        return bandWidth
    }

    /**
     * check weather network pre-connect
     */
    private fun isNetPreConnected(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * check weather network validated
     */
    private fun isNetValidated(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * judge current network state, online, offline , cellular etc.
     */
    private fun judgeNetworkState(): NetworkState {
        // Reads the currently active network, not the network a callback was given, so every
        // caller gets the state of whatever network is active at that moment.
        val manager = App.sContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkState.DISCONNECT
        val info = manager.activeNetworkInfo
        // A missing NetworkInfo and an unavailable one both give DISCONNECT.
        return if (info?.isAvailable == true) {
            // A connected or connecting active mobile network gives CONNECT_ONLY_CELLULAR. Otherwise
            // an available active network gives CONNECT.
            val networkInfo = info?.takeIf { it.type == ConnectivityManager.TYPE_MOBILE }
            val state = networkInfo?.state
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                DebugLog.d(TAG, "judgeNetworkState CONNECT_ONLY_CELLULAR")
                NetworkState.CONNECT_ONLY_CELLULAR
            } else {
                DebugLog.d(TAG, "judgeNetworkState CONNECT")
                NetworkState.CONNECT
            }
        } else {
            DebugLog.d(TAG, "judgeNetworkState DISCONNECT")
            NetworkState.DISCONNECT
        }
    }

    /**
     * Prerequisites for judging whether the network is unavailable
     */
    private fun preCheckNetwork(capabilities: NetworkCapabilities): Boolean {
        // Both VALIDATED and INTERNET must be present; a network that has INTERNET but is not yet
        // validated is ignored by onCapabilitiesChanged.
        return isNetValidated(capabilities) && isNetPreConnected(capabilities)
    }

    /**
     * Application monitoring network status
     */
    private fun registerNetworkCallbackInternal() {
        // Keeps repeated checkAvailable calls from registering this callback more than once.
        if (isRegistered) return

        try {

            val connectivityManager = App.sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // With several transport types, a network matches if it has any one of them, and it
            // must also offer INTERNET.
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_USB)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                .addTransportType(NetworkCapabilities.TRANSPORT_LOWPAN).build()
            connectivityManager.registerNetworkCallback(request, this)
            // Reached only when registration does not throw; after a failure the flag stays false
            // and the next checkAvailable tries again.
            isRegistered = true

        } catch (e: Exception) {
            DebugLog.e(TAG, "registerNetworkCallbackInternal $e")
        }
    }


    override fun checkAvailable(): Boolean {
        // The state is polled first, so the return value is correct even before any callback has
        // arrived.
        networkState = judgeNetworkState()
        registerNetworkCallbackInternal()
        DebugLog.d(TAG, "checkAvailable networkState $networkState")
        // Both CONNECT and CONNECT_ONLY_CELLULAR count as available; a cellular-only connection is
        // not rejected here.
        return networkState != NetworkState.DISCONNECT
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        currentNetwork = network
        DebugLog.d(TAG, "onAvailable currentNetwork $currentNetwork")
    }


    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Snapshot so that the callback receives the state from before this event.
        val currentNetworkState = networkState
        if (preCheckNetwork(networkCapabilities)) {
            // Recomputed from the active network rather than from the given capabilities; nothing
            // is reported when the result equals the stored state.
            val newNetworkState = judgeNetworkState()
            if (currentNetworkState != newNetworkState) {
                networkState = newNetworkState
                networkCallback?.onNetworkStateChanged(currentNetworkState, newNetworkState)
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        var oldState = networkState
        currentNetwork = null
        // This is the bandwidth of whichever network is still active after the loss; -1 means
        // there is none.
        val bandWidth = getBandwidthKbps()
        DebugLog.d(TAG, "onLost network $network bandWidth $bandWidth ")
        // No bandwidth is taken as no network: the state becomes DISCONNECT and the callback fires
        // without comparing it with the old state.
        if (bandWidth <= 0) {
            networkState = NetworkState.DISCONNECT
            networkCallback?.onNetworkStateChanged(oldState, networkState)
        } else {
            val newState = judgeNetworkState()
            DebugLog.d(TAG, "onLost oldState $oldState newState $newState")
            if (oldState != newState) {
                networkState = newState
                networkCallback?.onNetworkStateChanged(oldState, networkState)
            } else {
                // If the state looks unchanged, for example CONNECT before and after, it is
                // checked again after NETWORK_LOST_CHECK_DELAY ms to catch a change of active
                // network that shows up only later.
                runInBackground(NETWORK_LOST_CHECK_DELAY) {
                    // Skipped if onAvailable has set currentNetwork during the delay.
                    if (currentNetwork == null) {
                        oldState = networkState
                        networkState = judgeNetworkState()
                        DebugLog.d(
                            TAG,
                            "onLost checkAgain oldState $oldState newState $networkState"
                        )
                        if (oldState != networkState) {
                            networkCallback?.onNetworkStateChanged(oldState, networkState)
                        }
                    }
                }
            }
        }
    }

    override fun onUnavailable() {
        super.onUnavailable()
        DebugLog.d(TAG, "onUnavailable")
    }

    override fun registerCallback(callback: ISyncCondition.ConditionCallback) {
        // The cast requires the callback to implement NetworkCallback; a later call replaces the
        // earlier receiver.
        this.networkCallback = callback as NetworkCallback
    }

    override fun release() {
        try {

            val connectivityManager = App.sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            // Any exception here is only logged.
            connectivityManager?.unregisterNetworkCallback(this)
            isRegistered = false

        } catch (e: Exception) {
            DebugLog.e(TAG, "release $e")
        }
    }

    /**
     * DISCONNECT is the only value for which checkAvailable returns false.
     */
    enum class NetworkState {
        // disconnect
        DISCONNECT,

        // connect
        CONNECT,

        // only connect cellular
        CONNECT_ONLY_CELLULAR
    }

    /**
     * Receives each state change found by onCapabilitiesChanged and onLost, including the delayed
     * recheck, as the state before and after it.
     */
    interface NetworkCallback : ISyncCondition.ConditionCallback {
        fun onNetworkStateChanged(oldState: NetworkState, newState: NetworkState)
    }
}

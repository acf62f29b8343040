/*
 * Lets the config library ask before using the network; the answer is read fresh from
 * GlobalConfigHelper.isNetworkEnabled() on each call.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.net.NetworkCallback
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class ConfigSwitchChecker : NetworkCallback {

    override fun isNetworkAllowed(): Boolean {
        return GlobalConfigHelper.isNetworkEnabled()
    }
}

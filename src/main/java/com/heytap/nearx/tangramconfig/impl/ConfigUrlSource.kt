/*
 * An AreaHost that hands back the URL given to its constructor and ignores controller binding.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import api.AreaHost

class ConfigUrlSource(private val configUrl: String) :
    AreaHost {
    override fun getConfigUrl(): String {
        return configUrl
    }

    override fun bindController(cloudConfig: TangramConfigCtrl) {

    }

}

// Stand-in for the service SDK's kit info: the package and version of the config kit app, empty
// while no kit app is installed.
package com.heytap.mspsdk.core

class MspKitInfo private constructor() {
    fun getKitPackageName(): String = ""
    fun getKitVersion(): Int = 0

    companion object {
        private val INSTANCE = MspKitInfo()
        fun getInstance(owner: Any?): MspKitInfo = INSTANCE
    }
}

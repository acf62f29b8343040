// Stand-in for the config SDK's check-update status notice.
package com.heytap.nearx.tangramconfig.api

class CheckUpdateStatus(val productId: String, val status: Int)

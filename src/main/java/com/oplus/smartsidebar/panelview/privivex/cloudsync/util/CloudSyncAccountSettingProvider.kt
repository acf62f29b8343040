package com.oplus.smartsidebar.panelview.privivex.cloudsync.util

import com.heytap.usercenter.accountsdk.utils.UCAccountSDKInitProvider

/**
 * Initializes the account SDK.
 */
class CloudSyncAccountSettingProvider : UCAccountSDKInitProvider()

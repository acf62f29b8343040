package com.oplus.smartsidebar.panelview.transferdock.cloudsync.util

import com.heytap.usercenter.accountsdk.utils.UCAccountSDKInitProvider

/**
 * Initializes the account SDK.
 */
class CloudSyncAccountSettingProvider : UCAccountSDKInitProvider()

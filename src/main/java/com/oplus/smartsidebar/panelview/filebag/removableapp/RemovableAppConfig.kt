/*
 * Supplies the fixed service component and the content URI that the restore controller binds to
 * and the provider controller queries.
 */
package com.oplus.smartsidebar.panelview.filebag.removableapp

import android.content.ComponentName
import android.content.Intent
import android.net.Uri

/**
 * 三方依赖（卸载恢复）的参数配置
 */
object RemovableAppConfig {

    /**
     * 三方服务的包名、需要绑定的服务名
     */
    fun buildServiceIntent(): Intent {
        val intent = Intent().apply {
            component = ComponentName(
                "com.oplus.exsystemservice",
                "com.oplus.exsystemservice.removableapp.service.RemovableAppService"
            )
        }
        return intent
    }

    /**
     * 三方服务的代理包名
     */
    fun buildProviderUri(): Uri {
        // Appends the "removableapp" path segment to the provider authority, giving the table that
        // queryAppInfo reads every row from.
        return Uri.withAppendedPath(
            Uri.parse("content://com.oplus.provider.removableapp"),
            "removableapp"
        )
    }
}

/*
 * Handles one voice-command session for the sidebar floating bar, and all of the work happens in
 * onSessionCreated. If the sidebar toggle setting is on, it calls the sidebar content provider to
 * open the floating bar. It then reports success or failure through the KeyFilter. If the toggle
 * is off, it routes to the sidebar settings page and reports that instead. The provider client is
 * acquired per session and closed in finally, and the other callbacks only log.
 */
package com.coloros.smartsidebar

import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.ovoiceskillservice.AbsOVoiceSkillAction
import com.oplus.ovoiceskillservice.InjectContext
import com.oplus.ovoiceskillservice.KeepNotProguardClass
import com.oplus.ovoiceskillservice.KeyFilter
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.util.Log
import com.oplus.ovoiceskillservice.ResultFactory

/**
 * 语音指令：通过指令打开侧边栏悬浮球，或跳转到边栏设置页面
 */
@KeepNotProguardClass
class OvoiceSkillAction : AbsOVoiceSkillAction() {

    /**
     * Every provider access goes through this with safe calls. If it is null, the client stays
     * null and the provider calls are skipped, but a result is still sent.
     */
    @InjectContext
    @JvmField
    var mContext: Context? = null

    private val TAG = "SmartSideBar.OvoiceSkillAction"

    private val providerAuthority = "com.coloros.sidebar"

    /**
     * The same authority string is also passed as the first argument to every call() below.
     */
    private val providerUri: Uri = Uri.parse("content://$providerAuthority")

    override fun onSessionCreated(keyFilter: KeyFilter?) {
        super.onSessionCreated(keyFilter)
        // Declared outside the try so that finally can close it whichever branch ran or threw.
        var client: ContentProviderClient? = null
        try {
            // 侧边栏悬浮条是否开启
            val toggleOn = CalvoVoSettingsValueProxy.getToggleState(mContext) == 1
            Log.d(TAG, "onSessionCreated toggleOn $toggleOn mContext ${mContext == null}")
            //存在侧边栏
            if (toggleOn) {
                // True only when scene switching is supported and the declaration status is not 1.
                // For example, supported with status 0 gives true, so the bar is opened without
                // checking its visibility. If scene switching is unsupported, this is false
                // whatever the status is.
                val isFirst: Boolean =
                    CommonFeatureOption.sIsSceneSwitchSupport && CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(
                        App.sContext
                    ) != 1
                Log.d(
                    TAG,
                    "sIsVersionExp ${CommonFeatureOption.sIsVersionExp} ${CommonFeatureOption.sIsSceneSwitchSupport}  $isFirst"
                )

                // Acquired only in the toggle-on branch. It is null when the context is null or
                // the provider cannot be resolved.
                client = mContext?.contentResolver?.acquireUnstableContentProviderClient(providerUri)

                if (isFirst) {
                    client?.call(providerAuthority, "OVOICE_OPEN_FLOATBAR_ACTION", null, null)
                    val result = ResultFactory.success(
                        ResourceUtil.getStringRes(StringIds.open_float_bar_first),
                        ResourceUtil.getStringRes(StringIds.open_float_bar_first)
                    )
                    // Code 0 is passed for every outcome. Success and failure differ only by the
                    // ResultFactory method used.
                    keyFilter?.sendResult(0, result)
                } else {
                    // 侧边栏悬浮球服务是否开启
                    val value =
                        client?.call(providerAuthority, "getWindowFloatBar", null, null)
                    // A null client, or a null bundle from call(), counts as not visible, which
                    // leads to the failure result below.
                    val floatBarOpen = value?.getBoolean("visible") ?: false

                    Log.d(TAG, "onSessionCreated  value $value")

                    if (floatBarOpen) {
                        client?.call(providerAuthority, "OVOICE_OPEN_FLOATBAR_ACTION", null, null)
                        val result = ResultFactory.success(
                            ResourceUtil.getStringRes(StringIds.open_float_bar_success),
                            ResourceUtil.getStringRes(StringIds.open_float_bar_success)
                        )
                        keyFilter?.sendResult(0, result)
                    } else {
                        val result = ResultFactory.fail(
                            ResourceUtil.getStringRes(StringIds.no_support_float_bar)
                        )
                        keyFilter?.sendResult(0, result)
                    }
                }
            } else {
                //切换到边栏设置页面
                PageRoutUtils.onSettingBtnClicked()
                // No provider client is acquired on this path, so finally has nothing to close.
                val result = ResultFactory.success(
                    ResourceUtil.getStringRes(StringIds.open_float_bar_setting),
                    ResourceUtil.getStringRes(StringIds.open_float_bar_setting)
                )
                keyFilter?.sendResult(0, result)
            }
        } catch (e: Exception) {
            // When an exception is caught, no sendResult is made, so the session receives no
            // result.
            Log.e(TAG, "onSessionCreated e ", e)
        }finally {
            client?.close()
        }
    }

    /**
     * These three callbacks only log, because the command is completed in onSessionCreated.
     */
    override fun onActionExecution(keyFilter: KeyFilter?, s: String?) {
        Log.d(TAG, "onActionExecution")
    }

    override fun onValueChanged(keyFilter: KeyFilter?, s: String?) {
        Log.d(TAG, "onValueChanged")
    }

    override fun onCancel(keyFilter: KeyFilter?) {
        Log.d(TAG, "onCancel")
    }
}

/*
 * Keeps per-account cloud-sync and cellular-sync switches in the settings layer, and bootstraps
 * the account and transmit SDKs that those switches depend on. Each switch is stored as one string
 * of account ssoids joined by "#". An account is on when its ssoid appears in that string, and the
 * open and close methods add or remove it. getAccountSSOID supplies the ssoid: it reads the cached
 * value first and falls back to AccountSdk, then caches the result. The check methods compare a
 * caller's switch state with the stored list and rewrite the overlay settings to match.
 * setAutoSync runs initTransmitEnv and, on success, asks the transmit SDK to enable auto sync and
 * records the outcome.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.util

import andes.oplus.transmitFileKit.TransmitSdkAgent
import andes.oplus.transmitFileKit.TransmitSdkConfig
import andes.oplus.transmitFileKit.util.exception.TransmitException
import android.app.Application
import callback.AutoSyncCallback
import callback.InitCallback
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.heytap.msp.account.bean.AccountRequest
import com.heytap.msp.account.bean.AccountResponse
import com.heytap.msp.sdk.AccountSdk
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.AccountCondition
import com.oplus.smartsidebar.permanent.repository.network.DeviceInfoModel
import com.oplus.smartsidebar.utils.OnePlusUtil
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import java.util.concurrent.atomic.AtomicBoolean

object CloudSyncSwitchHelper {
    private const val TAG = "CloudSyncSwitchHelper"

    private const val APP_ID = "csw"
    private const val DEVELOP = 1//内测
    private const val TEST = 2//公示
    private const val PRE_RELEASE = 3//预发布

    private const val EUROPE = "EUEX"//欧洲
    private const val RUSSIA = "RU"//俄罗斯
    private const val TURKEY = "TR"//土耳其
    private const val ONE_PLUS_TRADE_VERSION = "ROW"//一加外贸版

    private const val RELEASE = 4//正式
    /**
     * DEFAULT is 4, which equals RELEASE, so the when blocks in initAccountEnv and initTransmitEnv
     * both resolve to Environment.RELEASE. Setting it to 1, 2 or 3 selects another environment,
     * and any other number falls back to RELEASE.
     */
    private const val DEFAULT = RELEASE

    /**
     * Becomes true only after the background ssoid fetch in checkAccountInit finishes, not when
     * initAccountEnv returns.
     */
    private val isAccountInit = AtomicBoolean(false)
    /**
     * 账号SDK初始化，读取ssoid
     */
    @JvmStatic
    fun checkAccountInit(ioCallBack: () -> Unit = {}) {
        // Initialisation is skipped unless the declaration status is exactly 1 and the region is
        // not cloud-off. On this early return ioCallBack is never invoked, so callers cannot rely
        // on it firing.
        val permissionNotAgree = CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext) != 1
        val cloudDefaultOff = isCloudOff()
        if (permissionNotAgree || cloudDefaultOff) {
            DebugLog.d(TAG, "check Account Init fail permissionNotAgree:$permissionNotAgree,cloudDefaultOff:$cloudDefaultOff")
            return
        }

        // The init check and initAccountEnv run on the main thread. Account lookups go to
        // runInBackground, so ioCallBack may run on a background thread.
        runOnMainThread {
            if (!isAccountInit.get()) {
                initAccountEnv()
                runInBackground {
                    val ssoid = AccountSdk.getAccountEntity()?.ssoid ?: ""
                    CalvoVoSettingsValueProxy.setCurrentUserSsoid(App.sContext, ssoid)
                    // The flag is set only after the ssoid has been cached, so the else branch
                    // below can trust the cache whenever the flag is true.
                    isAccountInit.set(true)
                    ioCallBack.invoke()
                    DebugLog.d(TAG, "checkAccountInit initAccountEnv ssoid $ssoid ${Application.getProcessName()}")
                }
            } else {
                // Already initialised but with no cached ssoid, for example after closeCloudSync
                // cleared it: only the ssoid is fetched again, and the SDK is not reinitialised.
                val ssoid = CalvoVoSettingsValueProxy.getCurrentUserSsoid()
                if (ssoid.isNullOrEmpty()) {
                    runInBackground {
                        val ssoidTemp = AccountSdk.getAccountEntity()?.ssoid ?: ""
                        CalvoVoSettingsValueProxy.setCurrentUserSsoid(App.sContext, ssoidTemp)
                        ioCallBack.invoke()
                        DebugLog.d(TAG, "checkAccountInit get ssoid $ssoidTemp ${Application.getProcessName()}")
                    }
                } else {
                    // With a cached ssoid there is nothing to fetch, and the callback is passed to
                    // runAsyncIfOnMain instead of being called directly inside the main-thread
                    // block.
                    runAsyncIfOnMain {
                        ioCallBack.invoke()
                    }
                }
            }
        }
    }

    /**
     * 检查允许移动网络同步
     */
    @JvmStatic
    fun checkAllowCellularSync(switchOpen: Boolean): Boolean {
        // Reconciles the caller's switch state with the stored list. Example: switchOpen is true
        // but the ssoid is missing from the list, so the setting is written as 0 and false is
        // returned. When the two agree, nothing is written.
        val hasOpenCloudSync = checkAllowCellularSyncAvailable()
        if (switchOpen != hasOpenCloudSync) {
            if (hasOpenCloudSync) {
                CalvoVoSettingsValueProxy.setOverlayCloudSyncByCellularConnect(App.sContext, 1)
            } else {
                CalvoVoSettingsValueProxy.setOverlayCloudSyncByCellularConnect(App.sContext, 0)
            }
            return hasOpenCloudSync
        }
        return switchOpen
    }

    /**
     * 允许移动网络同步是否开启。
     */
    @JvmStatic
    private fun checkAllowCellularSyncAvailable(): Boolean {
        // An empty ssoid means no account, which counts as off.
        val ssoid = getAccountSSOID()
        if (ssoid.isEmpty()) {
            DebugLog.d(TAG, "checkAllowCellularSyncAvailable ssoid is null return.")
            return false
        }
        val allowCellularSyncId = CalvoVoSettingsValueProxy.getAllowCellularSyncId() ?: ""
        // A substring test against the "#"-joined list, for example ssoid "b" in "#a#b".
        val available = allowCellularSyncId.contains(ssoid)
        DebugLog.d(TAG, "checkAllowCellularSyncAvailable allowCellularSyncId $allowCellularSyncId available $available ssoid $ssoid")
        return available
    }

    /**
     * 检查Cloud Sync 是否存在
     */
    @JvmStatic
    fun checkCloudSync(switchOpen: Boolean): Boolean {
        // Same reconciliation as checkAllowCellularSync. checkCloudSyncAvailable may itself also
        // write the overlay setting to 1.
        val hasOpenCloudSync = checkCloudSyncAvailable()
        if (switchOpen != hasOpenCloudSync) {
            if (hasOpenCloudSync) {
                CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 1)
            } else {
                CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 0)
            }
            return hasOpenCloudSync
        }
        return switchOpen
    }

    /**
     * 同步是否开启。
     */
    @JvmStatic
    private fun checkCloudSyncAvailable(): Boolean {
        val ssoid = getAccountSSOID()
        if (ssoid.isEmpty()) {
            DebugLog.d(TAG, "checkCloudSyncAvailable ssoid is null return.")
            return false
        }
        val cloudSyncOpenUserId = CalvoVoSettingsValueProxy.getOpenCloudSyncId() ?: ""
        DebugLog.d(TAG, "checkCloudSyncAvailable cloudSyncOpenUserId $cloudSyncOpenUserId ssoid $ssoid")
        // The stored list is the primary source. When the ssoid is present, the overlay setting is
        // forced to 1 whatever the caller passed in.
        var currentUserIsOpen: Boolean = cloudSyncOpenUserId.contains(ssoid)
        if (currentUserIsOpen) {
            CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 1)
        } else {
            // When the ssoid is absent, the result is the agree-not-login flag, which counts as on
            // if it equals 1. This holds even if the openCloudSync call below returns false.
            val isCloudNotLogin = CalvoVoSettingsValueProxy.getAgreeCloudSyncNotLogin(App.sContext) == 1
            currentUserIsOpen = isCloudNotLogin
            // Consent given before login is turned into a real entry now that an ssoid exists. The
            // flag is cleared so this happens once, and auto sync is then started. openCloudSync
            // is only called when the flag is 1.
            if (isCloudNotLogin && openCloudSync()) {
                CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(App.sContext, 0)
                CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 1)
                setAutoSync(TAG)
            }
        }
        DebugLog.d(TAG, "checkCloudSyncAvailable currentUserIsOpen $currentUserIsOpen processName ${Application.getProcessName()}")
        return currentUserIsOpen
    }

    /**
     * 判断是否支持Cloud Sync
     */
    @JvmStatic
    fun checkIsSupportCloud(): Boolean {
        // isCloudSwitchOpen is evaluated first, so its reconciling writes happen even in regions
        // where isCloudOff is true.
        return isCloudSwitchOpen() && !isCloudOff()
    }

    /**
     * 关闭允许移动网络同步
     */
    @JvmStatic
    fun closeAllowCellularSync() {
        val ssoid = getAccountSSOID()
        if (ssoid.isEmpty()) {
            DebugLog.d(TAG, "closeAllowCellularSync ssoid is null return.")
            return
        }
        val allowCellularSyncId = CalvoVoSettingsValueProxy.getAllowCellularSyncId()
        if (allowCellularSyncId == null) {
            DebugLog.d(TAG, "saveAllowCellularSyncClose allowCellularSyncId is null,return")
            return
        }
        if (!allowCellularSyncId.contains(ssoid)) {
            DebugLog.d(TAG, "saveAllowCellularSyncClose allowCellularSyncId not save,return")
            return
        }
        DebugLog.d(TAG, "saveAllowCellularSyncClose  openCloudSyncId $allowCellularSyncId ssoid $ssoid")

        // 切割ssoid
        val cloudSyncArray = allowCellularSyncId.split("#")
        // Splitting "#a#b" gives ["", "a", "b"]. The empty leading piece is skipped, and removing
        // "b" rebuilds "#a". If the only entry is removed, the stored value becomes "".
        val stringBud = StringBuilder()
        for (item in cloudSyncArray) {
            if (item.isEmpty()) {
                continue
            }
            if (item != ssoid) {
                stringBud.append("#$item")
            }
        }
        var newSync = stringBud.toString()
        if (newSync.isEmpty()) {
            newSync = ""
        }
        DebugLog.d(TAG, "saveAllowCellularSyncClose newId $newSync")
        // Unlike closeCloudSync, this leaves the cached current ssoid untouched.
        CalvoVoSettingsValueProxy.setAllowCellularSyncId(App.sContext, newSync)
    }

    /**
     * 关闭Cloud Sync，从已开启的账号列表中移除当前账号ssoid
     */
    @JvmStatic
    fun closeCloudSync() {
        val ssoid = getAccountSSOID()
        if (ssoid.isEmpty()) {
            DebugLog.d(TAG, "closeCloudSync ssoid is null return.")
            return
        }
        val cloudSyncOpenUserId = CalvoVoSettingsValueProxy.getOpenCloudSyncId()
        if (cloudSyncOpenUserId == null) {
            DebugLog.d(TAG, "saveCloudSyncClose cloudSyncOpenUserId is null,return")
            return
        }
        if (!cloudSyncOpenUserId.contains(ssoid)) {
            DebugLog.d(TAG, "saveCloudSyncClose cloudSyncOpenUserId not save,return")
            return
        }
        DebugLog.d(TAG, "saveCloudSyncClose  openCloudSyncId $cloudSyncOpenUserId ssoid $ssoid")

        // 切割ssoid
        val cloudSyncArray = cloudSyncOpenUserId.split("#")
        val stringBud = StringBuilder()
        for (item in cloudSyncArray) {
            if (item.isEmpty()) {
                continue
            }
            if (item != ssoid) {
                stringBud.append("#$item")
            }
        }

        var newSync = stringBud.toString()
        if (newSync.isEmpty()) {
            newSync = ""
        }
        DebugLog.d(TAG, "saveCloudSyncClose newId $newSync")
        CalvoVoSettingsValueProxy.setOpenCloudSyncId(App.sContext, newSync)
        // Clearing the cached ssoid makes the next getAccountSSOID call query AccountSdk again.
        CalvoVoSettingsValueProxy.setCurrentUserSsoid(App.sContext, "")
    }

    @JvmStatic
    private fun getAccountSSOID(): String {
        // Prefers the cached ssoid and falls back to AccountSdk. An empty result is also written
        // back, so a logged-out state stays cached as "" until a later fetch.
        var ssoidTemp = CalvoVoSettingsValueProxy.getCurrentUserSsoid()
        if (ssoidTemp.isNullOrEmpty()) {
            ssoidTemp = AccountSdk.getAccountEntity()?.ssoid ?: ""
            CalvoVoSettingsValueProxy.setCurrentUserSsoid(App.sContext, ssoidTemp)
        }
        DebugLog.d(TAG, "getAccountSSOID $ssoidTemp ${Application.getProcessName()}")
        return ssoidTemp
    }

    /**
     * 初始化环境参数
     */
    @JvmStatic
    fun initAccountEnv() {
        try {
            // Both initialisers compute the same environment type. Only the SDK call that follows
            // differs.
            val envType = when (DEFAULT) {
                DEVELOP -> TransmitSdkConfig.Environment.DEVELOPMENT
                TEST -> TransmitSdkConfig.Environment.TEST
                RELEASE -> TransmitSdkConfig.Environment.RELEASE
                PRE_RELEASE -> TransmitSdkConfig.Environment.PRE_RELEASE
                else -> TransmitSdkConfig.Environment.RELEASE
            }
            // The region flag can only be true on OnePlus devices, where it follows sIsVersionExp.
            // On any other device it is false.
            val isOpenRegion = if (OnePlusUtil.isOnePlus()) CommonFeatureOption.sIsVersionExp else false
            TransmitSdkAgent.getInstance().initAccountSdk(App.sContext, envType, isOpenRegion)
            DebugLog.d(TAG, "initAccountEnv envType=$envType process ${Application.getProcessName()}")
        } catch (e: TransmitException) {
            DebugLog.e(TAG, "initAccountEnv $e code ${e.code}")
        }
    }

    /**
     * 初始化传输环境参数
     */
    @JvmStatic
    fun initTransmitEnv(sdkInitCallback: InitCallback): Boolean {
        // Returning true means loginAndInit was called without throwing TransmitException. The
        // actual init result arrives later through sdkInitCallback.
        try {
            val envType = when (DEFAULT) {
                DEVELOP -> TransmitSdkConfig.Environment.DEVELOPMENT
                TEST -> TransmitSdkConfig.Environment.TEST
                RELEASE -> TransmitSdkConfig.Environment.RELEASE
                PRE_RELEASE -> TransmitSdkConfig.Environment.PRE_RELEASE
                else -> TransmitSdkConfig.Environment.RELEASE
            }
            DebugLog.d(TAG, "initTransmitEnv envType=$envType")
            val isOpenRegion = if (OnePlusUtil.isOnePlus()) CommonFeatureOption.sIsVersionExp else false
            TransmitSdkAgent.getInstance().loginAndInit(App.sContext, APP_ID, envType, sdkInitCallback, isOpenRegion)
            return true
        } catch (e: TransmitException) {
            DebugLog.e(TAG, "initTransmitEnv $e code ${e.code}")
        }
        return false
    }

    /**
     * 当前账号是否登录
     */
    @JvmStatic
    fun isAccountLogin(): Boolean {
        val ssoid = getAccountSSOID()
        return ssoid.isNotEmpty()
    }

    /**
     * 检查当前是否为海外版本，且regionMark属于俄罗斯、欧洲、土耳其或一加外贸版
     * */
    @JvmStatic
    fun isCloudOff(withLog: Boolean = true): Boolean {
        // Passing withLog = false suppresses only the log line, and the result is unchanged.
        val regionMark = DeviceInfoModel.instance.getRegionMark()
        if (withLog) {
            DebugLog.d(TAG, "regionMark = $regionMark,sIsVersionExp = ${CommonFeatureOption.sIsVersionExp}")
        }
        // True only on an export build whose region mark is one of the four listed codes. Example:
        // "RU" on an export build gives true, and any region mark on a non-export build gives
        // false.
        return CommonFeatureOption.sIsVersionExp && (regionMark in listOf(RUSSIA, EUROPE, TURKEY, ONE_PLUS_TRADE_VERSION))
    }

    /**
     * 判断Cloud Sync开关是否打开
     */
    @JvmStatic
    fun isCloudSwitchOpen(): Boolean {
        // Not a pure read. The stored overlay value is passed through checkCloudSync, which may
        // rewrite the setting before the result is returned.
        val open = checkCloudSync(CalvoVoSettingsValueProxy.getOverlayPriviVexSync(App.sContext) == 1)
        DebugLog.d(TAG, "isCloudSwitchOpen == $open")
        return open
    }

    /**
     * 判断当前是否已保存账号ssoid
     */
    @JvmStatic
    fun isPriviVexAccountAssociated(): Boolean {
        // Reads only the cache and never queries AccountSdk, so this can be false while
        // isAccountLogin is true.
        val ssoid = CalvoVoSettingsValueProxy.getCurrentUserSsoid()
        return !ssoid.isNullOrEmpty()
    }

    /**
     * 登录
     */
    @JvmStatic
    fun onlyReqAccountLogin(back: AccountCondition.LoginCallBack?) {
        // A null response, a null inner response or a null token is reported as failure with code
        // 10007. Any other response is reported as success, and the callback may be null.
        AccountSdk.login(AccountRequest(AccountRequest.a())) { response ->
            if (response == null || response.response == null || (response.response as AccountResponse).token == null) {
                DebugLog.e(TAG, "login new token is null")
                back?.onLoginFailed(10007)
            } else {
                DebugLog.d(TAG, "login new token received")
                back?.onLoginSuccess()
            }
        }
    }

    /**
     * 开启允许移动网络同步
     */
    @JvmStatic
    fun openAllowCellularSync(): Boolean {
        val ssoid = getAccountSSOID()
        if (ssoid.isEmpty()) {
            DebugLog.d(TAG, "openAllowCellularSync ssoid is null return.")
            return false
        }
        val cloudSyncOpenUserId = CalvoVoSettingsValueProxy.getAllowCellularSyncId()
        DebugLog.d(TAG, "saveAllowCellularSyncOpen allowCellularSyncId $cloudSyncOpenUserId ssoid $ssoid")
        var newSync: String
        // A missing list starts as "#ssoid". An existing list gets "#ssoid" appended, so ""
        // becomes "#ssoid" and "#a" becomes "#a#b".
        if (cloudSyncOpenUserId == null) {
            newSync = "#$ssoid"
        } else {
            // A repeat open leaves the list unchanged, although it is still written back.
            newSync = if (cloudSyncOpenUserId.contains(ssoid)) {
                cloudSyncOpenUserId
            } else {
                "$cloudSyncOpenUserId#$ssoid"
            }
        }
        DebugLog.d(TAG, "saveAllowCellularSyncOpen save allowCellularSyncId $newSync")
        CalvoVoSettingsValueProxy.setAllowCellularSyncId(App.sContext, newSync)
        return true
    }

    /**
     * 打开Cloud Sync
     */
    @JvmStatic
    fun openCloudSync(): Boolean {
        val ssoid = CloudSyncSwitchHelper.getAccountSSOID()
        if (ssoid.isEmpty()) {
            DebugLog.d(TAG, "openCloudSync ssoid is null return.")
            return false
        }
        val cloudSyncOpenUserId = CalvoVoSettingsValueProxy.getOpenCloudSyncId()
        DebugLog.d(TAG, "saveCloudSynOpen openCloudSyncId $cloudSyncOpenUserId ssoid $ssoid")
        var newSync: String
        // Same list format and append rule as openAllowCellularSync, applied to the cloud-sync
        // list.
        if (cloudSyncOpenUserId == null) {
            newSync = "#$ssoid"
        } else {
            newSync = if (cloudSyncOpenUserId.contains(ssoid)) {
                cloudSyncOpenUserId
            } else {
                "$cloudSyncOpenUserId#$ssoid"
            }
        }
        DebugLog.d(TAG, "saveCloudSynOpen save openCloudSyncId $newSync")
        CalvoVoSettingsValueProxy.setOpenCloudSyncId(App.sContext, newSync)
        return true
    }

    /**
     * 初始化传输环境成功后，开启自动同步
     */
    @JvmStatic
    fun setAutoSync(tag: String) {
        // The boolean returned by initTransmitEnv is ignored here. If the call throws inside,
        // neither callback runs and the auto-sync flag is left as it was.
        initTransmitEnv(object : InitCallback {
            override fun onSuccessful(res: String) {
                DebugLog.d(tag, "initTransmitEnv onSuccessful ")
                // The value passed to setAutoSync is the account token from AccountSdk, not the
                // cached ssoid.
                val ssoid = AccountSdk.getToken()
                DebugLog.d(tag, "setAutoSync token isEmpty ${ssoid.isNullOrEmpty()}")
                TransmitSdkAgent.getInstance().setAutoSync(ssoid, object : AutoSyncCallback {
                    override fun onFailure(code: Int) {
                        DebugLog.d(tag, "setAutoSync onFailure code $code")
                        // The auto-sync result setting is 1 after success and 0 after failure, so
                        // it reflects the most recent attempt.
                        CalvoVoSettingsValueProxy.setTransmitAutoSyncSuccess(App.sContext, 0)
                    }

                    override fun onSuccessful() {
                        DebugLog.d(tag, "setAutoSync onSuccessful")
                        CalvoVoSettingsValueProxy.setTransmitAutoSyncSuccess(App.sContext, 1)
                    }
                })
            }

            // A failed transmit init is only logged, and the auto-sync result setting is not
            // changed.
            override fun onFailure(code: Int) {
                DebugLog.d(tag, "initTransmitEnv onFailure code $code")
            }
        })
    }
}

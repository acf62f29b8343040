/*
 * Runs an update check for this app, drives the version row in settings, and keeps the throttling
 * state for a floating-bar update offer in one shared-preferences file. A check builds a
 * SelfUpdateAgent whose button action depends on where the check came from. DialogButtonAction,
 * used unless showSauFromFloatBar is set, refreshes the version row through checkVersion and may
 * reset the stored time and count, while DialogFloatBarButtonAction records when a dialog was
 * shown and how many times. checkSau combines the stored flag, count, elapsed time, device
 * conditions and stored version code to decide whether an offer may be made. Version details pass
 * between steps through companion-object fields, and the agent and preference are held only by
 * soft references, so either may be gone when later read.
 */
package com.coloros.calvovo.utils

import com.coloros.smartsidebar.R

import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.UserManager
import android.util.Log
import app.res.ColorResources
import app.res.StringIds
import com.coloros.common.App
import com.oplus.multiuser.OplusMultiUserManager
import com.oplus.smartsidebar.settings.widgets.VersionPreference
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import sau.FeatureUtil
import sau.KeyFilter
import sau.SelfUpdateAgent
import com.oplus.smartsidebar.utils.AttrColorUtil
import java.lang.ref.SoftReference
import java.text.DecimalFormat

object SauHelper {
    /**
     * Upper bound used by checkCountAndTime: once the stored count reaches 3, no offer passes
     * until the count is set back to 0.
     */
    const val MAX_FLOAT_DIALOG_SHOW_TIMES = 3
    /**
     * Preferred over the caller's context for checks not started from settings; after onDestroy
     * clears it, the caller's context is used instead.
     */
    var mServiceContext: Context? = null

    private const val TAG = "SauHelper"

    private const val POP_INTERVAL = 1
    private const val KEY_LAST_RECORD_TIME = "last_record_time"
    private const val KEY_HAS_RECORDED = "has_recorded"
    private const val KEY_FLAG_NEW_VERSION = "flag_new_version"
    private const val KEY_FLOAT_DIALOG_SHOW_TIMES = "float_dialog_show_times"
    /**
     * Evaluates to 86,400,000 ms, that is 24 hours; checkCountAndTime needs this much time to pass
     * after the last recorded dialog.
     */
    private const val HALF_DAY_FOR_MILLIS = 1 * 24 * 60 * 60 * 1000L;
    /**
     * Every key above lives in this one file, and each read and write here opens it with
     * MODE_MULTI_PROCESS.
     */
    private const val SAU_CONFIG = "smart_side_bar_sau_config"
    private const val KB = 1024
    private const val MB = KB * KB
    private const val GB = MB * KB
    /**
     * Highest version code the update service has reported so far; checkCurrentVersion compares it
     * with the installed code.
     */
    private const val KEY_NEW_VERSION_CODE = "new_version_code"

    /**
     * Held softly so the agent can be collected; dismissSauDialog then does nothing, as it does
     * before any check has stored an agent.
     */
    private var mSauSelfUpdateAgent: SoftReference<SelfUpdateAgent>? = null
    /**
     * Held softly as well; once cleared, every row update in this object silently does nothing.
     */
    private var mPreference: SoftReference<VersionPreference>? = null

    @JvmStatic
    fun init(context: Context, preference: VersionPreference?) {
        // setPreference must come first, because checkStatus writes the summary into the
        // preference it stores.
        setPreference(preference)
        checkStatus(context)
    }

    private fun checkStatus(context: Context) {
        DebugLog.d(TAG, "checkStatus")
        val version: String? = CalvoVoUtils.getAppVersionName(context, context.packageName)
        mPreference?.get()?.summary = version
        // With no network reported, no check runs at all.
        if (CalvoVoUtils.isNetworkAvailable()) {
            ThreadUtil.scheduledExecutor.execute {
                // Runs off the calling thread; fromSetting true selects the application context,
                // and ignoreSettingCheck false lets the callback refresh the row.
                requestForSau(context, true, false, false)
            }
        } else {
            // The row shows "latest" offline; selectability stays as setPreference left it, which
            // is false.
            mPreference?.get()?.setVersionState(context.resources.getString(StringIds.coloros_ep_is_version_latest))
            mPreference?.get()?.setTextColor(context.resources.getColor(ColorResources.coloros_ep_version_text_color_disabled))
        }
    }

    @JvmStatic
    fun requestForSau(
        context: Context,
        fromSetting: Boolean,
        ignoreSettingCheck: Boolean,
        showSauFromFloatBar: Boolean
    ) {
        DebugLog.d(
            TAG, "float requestForSau ignoreSettingCheck= " + ignoreSettingCheck
                    + " showSauFromFloatBar=" + showSauFromFloatBar)
        try {
            // Checks not from settings may show a dialog, so they use the service context when one
            // is set; the settings path uses the application context.
            val builder = if (!fromSetting) {
                DebugLog.d(TAG, "float bar shift or button click show dialog")
                SelfUpdateAgent.Builder(mServiceContext ?: context, R.style.COUIAlertDialog_Center)
            } else {
                DebugLog.d(TAG, "setting do not show dialog: use app context")
                SelfUpdateAgent.Builder(context.applicationContext, R.style.COUIAlertDialog_Center)
            }
            builder.setActionType(1)
            // The float-bar callback counts shown dialogs, while DialogButtonAction updates the
            // row unless ignoreSettingCheck is true.
            if (!showSauFromFloatBar) {
                builder.setButtonAction(DialogButtonAction(context, ignoreSettingCheck))
            } else {
                builder.setButtonAction(DialogFloatBarButtonAction(context))
            }
            val sauGlbSelfUpdateAgent = builder.build()
            sauGlbSelfUpdateAgent.checkUpdate()
            // Stored only after checkUpdate returns, so a throw from building or checking leaves
            // the previous agent in place and is only logged.
            mSauSelfUpdateAgent = SoftReference(sauGlbSelfUpdateAgent)
        } catch (t: Throwable) {
            DebugLog.d(TAG, "mSauSelfUpdateAgent exception:", t.toString())
        }
    }

    @JvmStatic
    fun beginRecord(context: Context) {
        // Tells isNeedResetTimeAndCount that a version code has already been stored, so it can
        // tell the first report from later ones.
        context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS).edit()
            .putBoolean(KEY_HAS_RECORDED, true).apply()
    }

    private fun byteCoversionOfUnits(bytes: Long): String {
        val df = DecimalFormat("###.0")
        var sizeText: String
        if (bytes / GB >= 1) {
            sizeText = df.format(bytes / GB.toDouble()) + "GB"
        } else if (bytes / MB >= 1) {
            sizeText = df.format(bytes / MB.toDouble()) + "MB"
        } else if (bytes / KB >= 1) {
            sizeText = df.format(bytes / KB.toDouble()) + "KB"
        } else {
            sizeText = bytes.toString() + "B"
        }
        return sizeText
    }

    @JvmStatic
    fun checkCountAndTime(context: Context): Boolean {
        // Example: count 2 with no stored time (0) gives true; count 3 gives false at any time;
        // with stored time T, true only from T + 86,400,000 ms on.
        return (getFloatDialogShowTimes(context) < MAX_FLOAT_DIALOG_SHOW_TIMES)
                && (System.currentTimeMillis() >= (getLastRecordTime(context) + HALF_DAY_FOR_MILLIS))
    }

    private fun checkCurrentVersion(context: Context): Boolean {
        val savedVersionCode: Long = getNewVersionCode(context)
        val currentVersionCode: Long =
            CalvoVoUtils.getAppVersion(context, context.packageName).toLong()
        // A stored code of 0, meaning nothing recorded yet, gives false against any positive
        // installed code.
        return savedVersionCode > currentVersionCode
    }

    @JvmStatic
    fun checkSau(context: Context): Boolean {
        // Checks run in order (flag, count and time, device conditions, version code); the first
        // to fail is logged and the rest are skipped, so the system lookups in needCheckUpdate run
        // only when the preference checks pass.
        var postButtonFlag = false
        if (SauHelper.getFlagNewVersion(context)) {
            if (SauHelper.checkCountAndTime(context)) {
                if (SauHelper.needCheckUpdate(context)) {
                    if (SauHelper.checkCurrentVersion(context)) {
                        postButtonFlag = true
                    } else {
                        DebugLog.d(TAG, "checkSau checkCurrentVersion false")
                    }
                } else {
                    DebugLog.d(TAG, "checkSau flagNeedCheckUpdate false")
                }
            } else {
                DebugLog.d(TAG, "checkSau flagCheckCountAndTime false")
            }
        } else {
            DebugLog.d(TAG, "checkSau flagNewVersion false")
        }
        return postButtonFlag
    }

    private fun checkVersion(context: Context) {
        // Reads the name stored by the DialogButtonAction callback; this method runs when that
        // callback posts mUpdateRunnable.
        val version: String? = DialogButtonAction.sNewVersion
        DebugLog.d(TAG, "checkVersion", ", version = $version")
        // Any name that differs from the installed one counts as new, whichever is higher, and
        // also when the installed name is null.
        if (version != null &&
            version != CalvoVoUtils.getAppVersionName(context, context.packageName)
        ) {
            mPreference?.get()?.setVersionState(context.resources.getString(StringIds.coloros_ep_update_immediately))
            mPreference?.get()?.setTextColor(AttrColorUtil.getAttrColor(context, R.color.couiColorPrimary))
            mPreference?.get()?.isSelectable = true
            // The click starts a check that may show a dialog; ignoreSettingCheck true keeps its
            // callback from rewriting the row.
            mPreference?.get()?.setOnPreferenceClickListener {
                // 点击"立即更新"时触发sau
                requestForSau(context, false, true, false)
                true
            }
        } else {
            // A null or identical name puts the row back to "latest", disabled colour and not
            // selectable.
            mPreference?.get()?.setVersionState(context.resources.getString(StringIds.coloros_ep_is_version_latest))
            mPreference?.get()?.setTextColor(context.resources.getColor(ColorResources.coloros_ep_version_text_color_disabled))
            mPreference?.get()?.isSelectable = false
        }
    }

    @JvmStatic
    fun dismissSauDialog() {
        mSauSelfUpdateAgent?.get()?.dismiss()
    }

    @JvmStatic
    fun getFlagNewVersion(context: Context): Boolean {
        // Stays false until isNeedResetTimeAndCount stores a result or a callback clears it.
        return context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS)
            .getBoolean(KEY_FLAG_NEW_VERSION, false)
    }

    @JvmStatic
    fun getFloatDialogShowTimes(context: Context): Int {
        return context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS)
            .getInt(KEY_FLOAT_DIALOG_SHOW_TIMES, 0)
    }

    private fun getLastRecordTime(context: Context): Long {
        return context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS)
            .getLong(KEY_LAST_RECORD_TIME, 0)
    }

    private fun getNewVersionCode(context: Context): Long {
        return context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS)
            .getLong(KEY_NEW_VERSION_CODE, 0)
    }

    private fun getTopComponentName(): ComponentName? {
        var topComponentName: ComponentName? = null
        try {
            // Any Throwable here is logged and null is returned, because the return in finally
            // runs after the catch.
            topComponentName = OplusActivityManager().topActivityComponentName
        } catch (e: Throwable) {
            DebugLog.d(TAG, "getTopComponentName: Exception = $e")
        } finally {
            return topComponentName
        }
    }

    @JvmStatic
    fun hasRecord(context: Context): Boolean {
        return context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS)
            .getBoolean(KEY_HAS_RECORDED, false)
    }

    private fun isMultySystemUser(): Boolean {
        val currentUser: Int = AppPlatformUtils.getCurrentUser(true)
        val isMultiSystemUserId =
            OplusMultiUserManager.getInstance().isMultiSystemUserId(currentUser)
        DebugLog.d(TAG, "userInfoId: =" + currentUser + " + isMultySystemUser:=" + isMultiSystemUserId)
        return isMultiSystemUserId
    }

    /**
     * Reads the name stored by the float-bar callback, not the settings one; true only when it is
     * non-null and differs from the installed name.
     */
    private fun isNewUpdateVersionExist(context: Context): Boolean {
        val newVersion: String? = DialogFloatBarButtonAction.sNewVersion
        DebugLog.d(TAG, "isNewUpdateVersionExist newVersion = $newVersion")
        val result = newVersion != null &&
                newVersion != CalvoVoUtils.getAppVersionName(context, context.packageName)
        DebugLog.d(TAG, "isNewUpdateVersionExist", "result = $result")
        return result
    }

    private fun isNotSettingsActivity(): Boolean {
        // With no top component known this returns false, which also makes needCheckUpdate false.
        val runingTopComponentName = getTopComponentName() ?: return false
        val runingTopActivityName = runingTopComponentName.className
        val packageName = runingTopComponentName.packageName
        DebugLog.d(TAG, "runing topActivityName =$runingTopActivityName,  packageName =$packageName")
        // True for any top package other than the system settings app.
        return !packageName.equals("com.android.settings")
    }

    @JvmStatic
    fun isSystemUser(context: Context): Boolean {
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        return userManager.isSystemUser
    }

    /**
     * Gives the same result as isNewUpdateVersionExist.
     */
    private fun isUpdateFinished(context: Context): Boolean {
        return isNewUpdateVersionExist(context)
    }

    @JvmStatic
    fun needCheckUpdate(context: Context): Boolean {
        // The && chain short-circuits left to right, so with no network none of the user, layout
        // or top-activity lookups run.
        val result = (CalvoVoUtils.isNetworkAvailable() && isSystemUser(context)
                && ResourceUtil.isLargeScreenLayout()
                && isNotSettingsActivity()
                && !isMultySystemUser())
        DebugLog.d(TAG, "needCheckUpdate", "result = $result")
        return result
    }

    @JvmStatic
    fun setFlagNewVersion(context: Context, flag: Boolean) {
        context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS).edit()
            .putBoolean(KEY_FLAG_NEW_VERSION, flag).apply()
    }

    @JvmStatic
    fun setFloatDialogShowTimes(context: Context, times: Int) {
        // commit writes synchronously, unlike the apply calls used by most other setters.
        context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS).edit()
            .putInt(KEY_FLOAT_DIALOG_SHOW_TIMES, times).commit()
    }

    private fun setPreference(preference: VersionPreference?) {
        // The row is reset to "latest", disabled colour and not selectable before any check, so a new
        // preference never shows an earlier result.
        mPreference = SoftReference(preference)
        // A null preference still gets a SoftReference whose get() returns null, so these calls
        // and every later row update do nothing.
        mPreference?.get()?.setVersionState(App.sContext.resources.getString(StringIds.coloros_ep_is_version_latest))
        mPreference?.get()
            ?.setTextColor(App.sContext.resources.getColor(ColorResources.coloros_ep_version_text_color_disabled))
        mPreference?.get()?.isSelectable = false
    }

    private fun updateFloatShowTimes(context: Context) {
        val newVersion = DialogFloatBarButtonAction.sNewVersion
        // Example: count 1 with a differing new version name stores 2; with no new name, or the
        // same name, the count drops back to 0.
        val times = getFloatDialogShowTimes(context) + 1
        DebugLog.d(TAG, "updateFloatShowTimes", ", version = $newVersion")
        val updateFinished = isUpdateFinished(context)
        if (updateFinished) {
            DebugLog.d(TAG, "updateFloatShowTimes setFloatDialogShowTimes +" +
                    POP_INTERVAL + ",  num = " + times)
            setFloatDialogShowTimes(context, times)
        } else {
            setFloatDialogShowTimes(context, 0)
        }
    }

    private fun updateNewVersionCode(context: Context, code: Long) {
        // Written with apply, so a read straight after may run before the file is written.
        context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS).edit()
            .putLong(KEY_NEW_VERSION_CODE, code).apply()
    }

    @JvmStatic
    fun updateRecordTime(context: Context) {
        // Starts the 24-hour wait that checkCountAndTime measures.
        context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS).edit()
            .putLong(KEY_LAST_RECORD_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * A status of 1 sets the flag; the first report only stores the code, and a later one asks for
     * a reset only when the code is strictly higher. Example: stored 100, new 101 gives true and
     * stores 101; new 100 or 99 gives false and keeps 100. Any other status clears the flag.
     */
    fun isNeedResetTimeAndCount(result: Int, newVersionCode: Long, context: Context): Boolean {
        var isNeedResetTimeAndCount = false
        if (result == 1) {
            setFlagNewVersion(context, true)
            if (!hasRecord(context)) {
                Log.d(TAG, "isNeedResetTimeAndCount beginRecord")
                beginRecord(context)
                updateNewVersionCode(context, newVersionCode)
            } else {
                val savedNewVersionCode: Long = getNewVersionCode(context)
                if (savedNewVersionCode < newVersionCode) {
                    updateNewVersionCode(context, newVersionCode)
                    isNeedResetTimeAndCount = true
                    Log.d(TAG, "isNeedResetTimeAndCount reset")
                }
            }
        } else {
            setFlagNewVersion(context, false)
        }
        return isNeedResetTimeAndCount
    }

    fun onDestroy() {
        // Later checks not from settings fall back to the caller's context.
        mServiceContext = null
    }

    fun restRecordTimeAndCount(context: Context) {
        val sp = context.getSharedPreferences(SAU_CONFIG, Context.MODE_MULTI_PROCESS)
        // Zeroing both makes checkCountAndTime true at once, since 0 + 86,400,000 ms is long past;
        // the two values are written in separate commits.
        sp.edit().putLong(KEY_LAST_RECORD_TIME, 0).commit()
        sp.edit().putInt(KEY_FLOAT_DIALOG_SHOW_TIMES, 0).commit()
    }

    /**
     * Callback for checks that are not from the floating bar; it refreshes the settings row and
     * keeps the stored version code and reset state current.
     */
    class DialogButtonAction(
        private val context: Context,
        private val ignoreSettingCheck: Boolean
    ) : FeatureUtil() {

        companion object {
            /**
             * Shared by all instances, so the most recent callback's values win; checkVersion
             * reads sNewVersion.
             */
            var sNewVersion: String? = null
            var sNewDesc: String? = null
            var sNewSize: Long = 0
        }
        /**
         * Made once per instance so it captures this instance's context when posted.
         */
        private val mUpdateRunnable: Runnable = Runnable { checkVersion(context) }

        override fun onCheckResultBack(status: Int, nNewVersionCode: Int, bResult: Boolean) {
            try {
                // If any KeyFilter lookup throws, every later step, including the possible reset,
                // is skipped and only logged.
                sNewSize = KeyFilter.getInstance(context)
                    .getNewVersionSize(context.packageName)
                sNewVersion = KeyFilter.getInstance(context)
                    .getNewVersionName(context.packageName)
                sNewDesc = KeyFilter.getInstance(context)
                    .getNewVersionDesc(context.packageName)
                DebugLog.d(
                    TAG, "DialogButtonAction onCheckResultBack sNewVersion=" + sNewVersion
                            + ", result=" + status
                            + ",  newUpdateVersion=" + nNewVersionCode + ", popResult="
                            + bResult + ", sNewSize = " + sNewSize
                )
                // False when the check came from the row's click, so the row keeps its current
                // state.
                if (!ignoreSettingCheck) {
                    EventBus.post(mUpdateRunnable)
                }
                val newVersionCode: Long =
                    KeyFilter.getInstance(context).getNewVersionCode(context.packageName)
                DebugLog.d(TAG, "DialogButtonAction versionCodeFromSau=$newVersionCode")
                // status is the value isNeedResetTimeAndCount compares with 1; a strictly higher
                // code zeroes the time and count.
                if (isNeedResetTimeAndCount(status, newVersionCode, context)) {
                    Log.d(TAG, "DialogButtonAction restRecordTimeAndCount ")
                    restRecordTimeAndCount(context)
                }
            } catch (t: Throwable) {
                DebugLog.d(
                    TAG, "DialogButtonAction SauSelfUpdateAgent " +
                            "onCheckResultBack exception:", t.toString()
                )
            }
        }

        override fun onClickDownloadAndInstallNegativeButton() {
            DebugLog.d(TAG, "DialogButtonAction onClickDownloadAndInstallNegativeButton")
            super.onClickDownloadAndInstallNegativeButton()
        }

        override fun onClickDownloadAndInstallPositiveButton() {
            DebugLog.d(TAG, "DialogButtonAction onClickDownloadAndInstallPositiveButton")
            // Accepting either install clears the flag and zeroes the time and count before the
            // library handles the click.
            setFlagNewVersion(context, false)
            restRecordTimeAndCount(context)
            super.onClickDownloadAndInstallPositiveButton()
        }

        override fun onClickOnlyInstallNegativeButton() {
            DebugLog.d(TAG, "DialogButtonAction onClickOnlyInstallNegativeButton")
            super.onClickOnlyInstallNegativeButton()
        }

        override fun onClickOnlyInstallPositiveButton() {
            DebugLog.d(TAG, "DialogButtonAction onClickOnlyInstallPositiveButton")
            setFlagNewVersion(context, false)
            // Same clearing as the download-and-install case, so checkSau blocks offers until a
            // later result sets the flag again.
            restRecordTimeAndCount(context)
            super.onClickOnlyInstallPositiveButton()
        }
    }

    /**
     * Callback for floating-bar checks; it keeps its own companion fields, separate from those of
     * DialogButtonAction.
     */
    class DialogFloatBarButtonAction(private val context: Context) : FeatureUtil() {

        companion object {
            var sNewVersion: String? = null
            var sNewDesc: String? = null
            var sNewSize: Long = 0
        }

        override fun onCheckResultBack(status: Int, nNewVersionCode: Int, bResult: Boolean) {
            try {
                sNewSize = KeyFilter.getInstance(context)
                    .getNewVersionSize(context.packageName)
                sNewVersion = KeyFilter.getInstance(context)
                    .getNewVersionName(context.packageName)
                sNewDesc = KeyFilter.getInstance(context)
                    .getNewVersionDesc(context.packageName)
            } catch (t: Throwable) {
                DebugLog.d(
                    TAG,
                    "DialogFloatBarButtonAction SauSelfUpdateAgent onCheckResultBack exception:",
                    t.toString()
                )
            }
            DebugLog.d(
                TAG, "DialogFloatBarButtonAction onCheckResultBack sNewVersion=" + sNewVersion
                        + ", result=" + status
                        + ", newUpdateVersion=" + nNewVersionCode + ", popResult=" + bResult
                        + ", sNewSize = $sNewSize")
            // When bResult is true, the time is recorded and the count updated; otherwise the flag
            // is cleared, so checkSau fails until a later result sets it.
            if (bResult) {
                updateRecordTime(context)
                updateFloatShowTimes(context)
            } else {
                setFlagNewVersion(context, false)
            }
        }

        override fun onClickDownloadAndInstallNegativeButton() {
            DebugLog.d(TAG, "DialogFloatBarButtonAction of onClickDownloadAndInstallNegativeButton")
            super.onClickDownloadAndInstallNegativeButton()
        }

        override fun onClickDownloadAndInstallPositiveButton() {
            DebugLog.d(TAG, "DialogButtonAction onClickDownloadAndInstallPositiveButton")
            // Clears the flag and zeroes the time and count, the same as the settings callback
            // does for this button.
            setFlagNewVersion(context, false)
            restRecordTimeAndCount(context)
            super.onClickDownloadAndInstallPositiveButton()
        }

        override fun onClickOnlyInstallNegativeButton() {
            DebugLog.d(TAG, "DialogFloatBarButtonAction of onClickOnlyInstallNegativeButton")
            super.onClickOnlyInstallNegativeButton()
        }

        override fun onClickOnlyInstallPositiveButton() {
            DebugLog.d(TAG, "DialogButtonAction onClickOnlyInstallPositiveButton")
            // Clears the flag and zeroes the time and count for this button as well, before the
            // library handles the click.
            setFlagNewVersion(context, false)
            restRecordTimeAndCount(context)
            super.onClickOnlyInstallPositiveButton()
        }
    }
}

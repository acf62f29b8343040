/*
 * Provides a tool that starts full-screen screen translation by asking the system screenshot
 * manager for a special screenshot tagged with the GoogleLens supplier. isToolAvailable combines
 * the base availability with two checks. First, on an exp build the package in
 * Consts.PKG_GOOGLE_LENS must list that supplier in its meta-data. Second, the device must not
 * declare the encrypt feature. handle repeats the support check, then posts
 * startFullScreenTranslate to ThreadPool with a 150 ms delay, and that method builds the Bundle
 * and calls takeScreenshot.
 */
package com.coloros.calvovo.models.tools

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.models.apps.Consts
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.ThreadPool
import com.coloros.smartsidebar.R
import com.oplus.screenshot.OplusScreenshotManager

class GoogleLensTool(context: Context) : AbsTool(context) {

    public override fun getPkgs(): Array<String> {
        return arrayOf(Consts.PKG_GOOGLE_LENS)
    }

    public override fun getAlias(): String {
        return GOOGLE_LENS_ALIAS
    }

    public override fun getCategory(): Int {
        return 1
    }

    public override fun getIconRes(): Int {
        return R.drawable.coloros_ep_tool_google_lens
    }

    public override fun getNameRes(): Int {
        return R.string.coloros_ep_tool_screen_translation
    }

    /**
     * True only if the base check passes, supplier support holds and the encrypt system feature is
     * absent. All three checks run before the result is combined, so the log always shows every
     * value.
     */
    override fun isToolAvailable(): Boolean {
        val isToolEnabled = super.isToolAvailable()
        val isToolSupported = isSupportedFullScreenTranslate(mContext)
        val isToolHasEncryptedFeature = isGoogleLensEncrypt(mContext)
        DebugLog.d(TAG, "isToolAvailable", "isToolEnabled " + isToolEnabled + ", isToolSupported " + isToolSupported + ", isToolHasEncryptedFeature " + isToolHasEncryptedFeature)
        return isToolEnabled && isToolSupported && !isToolHasEncryptedFeature
    }

    /**
     * super.handle() runs in every case. The translation is started only when supported, and it
     * waits GOOGLE_LENS_TRANSLATION_DELAY (150 ms) on ThreadPool.
     */
    override fun handle() {
        super.handle()
        if (!isSupportedFullScreenTranslate(mContext)) {
            return
        }
        ThreadPool.postDelayed(Runnable { startFullScreenTranslate(mContext) }, GOOGLE_LENS_TRANSLATION_DELAY)
    }

    /**
     * If the "color_screenshot" service is missing or is not an OplusScreenshotManager, the as?
     * cast yields null and nothing is sent. The bundle hides the status bar, navigation bar and
     * global actions, and stores landscape as a boolean under "screenshot_orientation".
     */
    private fun startFullScreenTranslate(context: Context) {
        val screenshotManager = context.getSystemService("color_screenshot") as? OplusScreenshotManager
        if (screenshotManager != null) {
            val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val bundle = Bundle()
            bundle.putString("screenshot_source", GOOGLE_LENS_SCREENSHOT_SOURCE)
            bundle.putBoolean("statusbar_visible", false)
            bundle.putBoolean("navigationbar_visible", false)
            bundle.putBoolean("global_action_visible", false)
            bundle.putBoolean("screenshot_orientation", isLandscape)
            bundle.putString(GOOGLE_LENS_TRANSLATE_START_SOURCE_KEY, GOOGLE_LENS_TRANSLATE_START_SOURCE_VALUE)
            bundle.putString(GOOGLE_LENS_TRANSLATE_SUPPLIER, GOOGLE_LENS_TARGET_SUPPLIER)
            DebugLog.d(TAG, "startFullScreenTranslate : $bundle")
            screenshotManager.takeScreenshot(bundle)
        }
    }

    /**
     * Returns false when there is no PackageManager or when CommonFeatureOption.sIsVersionExp is
     * false. Only exp builds reach the meta-data check.
     */
    private fun isSupportedFullScreenTranslate(context: Context): Boolean {
        val packageManager = context.packageManager
        if (packageManager == null) {
            return false
        } else if (CommonFeatureOption.sIsVersionExp) {
            return isSupportedFullScreenTranslateBySupplierOnExpVersion(context, GOOGLE_LENS_TARGET_SUPPLIER)
        }
        DebugLog.d(TAG, "isSupportedFullScreenTranslate", "unSupported region")
        return false
    }

    /**
     * Reads a comma-separated supplier list from the package's meta-data. For "GoogleLens,Other"
     * the split gives [GoogleLens, Other], so the result is true. Entries are matched exactly
     * without trimming, and trailing empty entries from a final comma are dropped. A missing
     * package, missing meta-data or an empty value all end in false.
     */
    private fun isSupportedFullScreenTranslateBySupplierOnExpVersion(context: Context, supplier: String): Boolean {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(Consts.PKG_GOOGLE_LENS, PackageManager.GET_META_DATA)
            val suppliersString = applicationInfo.metaData?.getString(GOOGLE_LENS_METADATA)
            if (!TextUtils.isEmpty(suppliersString)) {
                val suppliers = suppliersString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return suppliers.contains(supplier)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            DebugLog.e(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion", e)
        }
        DebugLog.d(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion", "missing meta-data")
        return false
    }

    /**
     * A null context counts as not encrypted.
     */
    private fun isGoogleLensEncrypt(context: Context?): Boolean {
        return if (context != null) {
            context.packageManager.hasSystemFeature(FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS)
        } else {
            false
        }
    }

    /**
     * GOOGLE_LENS_TARGET_SUPPLIER is both the supplier sent in the screenshot Bundle and the name
     * looked for in the meta-data list.
     */
    companion object {
        private const val GOOGLE_LENS_ALIAS = "google_lens"
        private const val GOOGLE_LENS_TRANSLATION_DELAY = 150L
        private const val GOOGLE_LENS_TRANSLATE_START_SOURCE_VALUE = "CalvoVo"
        private const val GOOGLE_LENS_TRANSLATE_START_SOURCE_KEY = "translate_start_source"
        private const val GOOGLE_LENS_TRANSLATE_SUPPLIER = "translate_supplier"
        private const val GOOGLE_LENS_METADATA = "full_screen_translate_exp_supported_supplier"
        private const val GOOGLE_LENS_SCREENSHOT_SOURCE = "FullScreenTranslate"
        private const val FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS = "coloros.screenshot.translate.google.lens.encrypt"
        private const val GOOGLE_LENS_TARGET_SUPPLIER = "GoogleLens"
    }
}

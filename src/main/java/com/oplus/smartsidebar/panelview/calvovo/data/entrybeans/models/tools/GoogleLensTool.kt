/*
 * Offers a full-screen translate tool that works by asking OplusScreenshotManager for a special
 * screenshot whose bundle names the translate source and the supplier. Availability combines the
 * base check, the supplier list in the Lens app's meta-data (checked on exp builds only), the
 * absence of the encrypt feature, and, on exp tablets, a camera- or image-integration feature.
 * handle re-checks support, then posts the capture 150 ms later on the IO handler. It passes along
 * the tap's start time so that the performance report covers the delay.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import app.res.DrawableIds
import app.res.StringIds

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils

import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.oplus.screenshot.OplusScreenshotManager
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil

import java.util.UUID

class GoogleLensTool(context: Context) : AbsScreenshotTool(context) {

    override fun getCategory() = 1
    override fun getAlias() = GOOGLE_LENS_ALIAS
    override fun getIconRes() = DrawableIds.coloros_ep_tool_google_lens
    override fun getNameRes() = StringIds.coloros_ep_tool_screen_translation
    override fun getPkgs() = arrayOf(Consts.PKG_GOOGLE_LENS)

    private val isPadVersion: Boolean
        get() = CommonFeatureOption.sIsVersionExp && ResourceUtil.isTablet()

    /**
     * Returns true on any device that is not an exp tablet, or when packageManager is null, so
     * this only narrows exp tablets; either of the two features is enough.
     */
    private fun isExpPadGoogleLensSupport(): Boolean {
        val packageManager: PackageManager? = mContext.packageManager
        var isFeatureSupported = true
        if (isPadVersion && packageManager != null) {
            isFeatureSupported = packageManager.hasSystemFeature(
                FEATURE_CAMERA_INTEGRATION) || packageManager.hasSystemFeature(FEATURE_IMAGE_INTEGRATION)

            DebugLog.d(TAG, "isExpPadGoogleLensSupport", "hasFeature $isFeatureSupported")
        }
        return isFeatureSupported
    }

    /**
     * A null context counts as not encrypted.
     */
    private fun isGoogleLensEncrypt(context: Context?): Boolean =
        if (context != null) context.packageManager.hasSystemFeature(FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS) else false

    /**
     * Non-exp builds are never supported, whatever the Lens meta-data says.
     */
    private fun isSupportedFullScreenTranslate(context: Context): Boolean {
        return if (context.packageManager == null) {
            false
        } else if (CommonFeatureOption.sIsVersionExp) {
            isSupportedFullScreenTranslateBySupplierOnExpVersion(context, GOOGLE_LENS_TARGET_SUPPLIER)
        } else {
            DebugLog.d(TAG, "isSupportedFullScreenTranslate", "unSupported region")
            false
        }
    }

    /**
     * Example: meta-data "Foo,GoogleLens," splits to ["Foo","GoogleLens"] once the trailing empty
     * entry is dropped, so the result is true; matching is exact, so " GoogleLens" with a space
     * would fail. A missing package or empty meta-data gives false.
     */
    private fun isSupportedFullScreenTranslateBySupplierOnExpVersion(context: Context, targetSupplier: String): Boolean {
        try {
            val targetAppInfo = context.packageManager.getApplicationInfo(Consts.PKG_GOOGLE_LENS, PackageManager.GET_META_DATA)
            val metaStr = targetAppInfo.metaData?.getString(GOOGLE_LENS_METADATA)

            if (TextUtils.isEmpty(metaStr)) {
                DebugLog.d(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion", "missing meta-data")
                return false
            } else {
                return metaStr!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().contains(targetSupplier)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            DebugLog.e(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion", e)
            DebugLog.d(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion", "missing meta-data")
            return false
        }
    }

    @SuppressLint("WrongConstant")
    private fun startFullScreenTranslate(context: Context, startTime: Long) {
        // If the service is absent or of another type, the method returns silently and no
        // performance report is sent.
        val manager = context.getSystemService("color_screenshot") as? OplusScreenshotManager
            ?: return

        val isLand = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // A 32-character hex id links this screenshot request to its performance report below.
        val relationId = UUID.randomUUID().toString().replace("-", "")

        val bundle = Bundle().apply {
            putString("screenshot_relation_id", relationId)
            putLong("screenshot_start_time", startTime)
            putString("screenshot_source", GOOGLE_LENS_SCREENSHOT_SOURCE)
            putBoolean("statusbar_visible", false)
            putBoolean("navigationbar_visible", false)
            putBoolean("global_action_visible", false)
            // true means landscape, taken from the current configuration at capture time.
            putBoolean("screenshot_orientation", isLand)
            putString(GOOGLE_LENS_TRANSLATE_START_SOURCE_KEY, GOOGLE_LENS_TRANSLATE_START_SOURCE_VALUE)
            putString(GOOGLE_LENS_TRANSLATE_SUPPLIER, GOOGLE_LENS_TARGET_SUPPLIER)
        }

        DebugLog.d(TAG, "startFullScreenTranslate : $bundle")

        // finally makes sure the report is sent even if takeScreenshot throws; the exception still
        // propagates to the IO handler.
        try {
            manager.takeScreenshot(bundle)
        } finally {
            reportScreenshotPerformance(mContext, relationId, LENS_SCREENSHOT_DESC, startTime)
        }
    }

    override fun handle() {
        super.handle()
        // Captured before the support check and the 150 ms delay, so the reported duration
        // includes both; uptimeMillis does not advance during deep sleep.
        val startTime = SystemClock.uptimeMillis()

        if (!isSupportedFullScreenTranslate(mContext)) return
        ThreadUtil.getIOHandler().postDelayed({
            startFullScreenTranslate(mContext, startTime)
        }, GOOGLE_LENS_TRANSLATION_DELAY)
    }

    override fun isToolAvailable(): Boolean {
        val isToolEnabled = super.isToolAvailable()
        val isToolSupported = isSupportedFullScreenTranslate(mContext)
        val isToolHasEncryptedFeature = isGoogleLensEncrypt(mContext)
        val isPadSupport = isExpPadGoogleLensSupport()
        DebugLog.d(TAG, "isToolAvailable", "isToolEnabled $isToolEnabled, isToolSupported $isToolSupported, isToolHasEncryptedFeature $isToolHasEncryptedFeature")
        DebugLog.d(TAG, "isToolAvailable", "isToolEnabled $isToolEnabled, isToolSupported $isToolSupported, isToolHasEncryptedFeature $isToolHasEncryptedFeature, isPadSupport $isPadSupport")

        // All four must hold; the presence of the encrypt feature alone hides the tool.
        return isToolEnabled && isToolSupported && !isToolHasEncryptedFeature && isPadSupport
    }

    companion object {
        private const val GOOGLE_LENS_ALIAS = "google_lens"
        private const val GOOGLE_LENS_TARGET_SUPPLIER = "GoogleLens"
        private const val GOOGLE_LENS_SCREENSHOT_SOURCE = "FullScreenTranslate"
        private const val GOOGLE_LENS_METADATA = "full_screen_translate_exp_supported_supplier"
        private const val GOOGLE_LENS_TRANSLATE_START_SOURCE_KEY = "translate_start_source"
        private const val GOOGLE_LENS_TRANSLATE_START_SOURCE_VALUE = "CalvoVo"
        private const val GOOGLE_LENS_TRANSLATE_SUPPLIER = "translate_supplier"
        private const val GOOGLE_LENS_TRANSLATION_DELAY = 150L
        private const val LENS_SCREENSHOT_DESC = "sidebar#len"

        private const val FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS = "coloros.screenshot.translate.google.lens.encrypt"

        private const val FEATURE_CAMERA_INTEGRATION = "com.google.lens.feature.CAMERA_INTEGRATION"
        private const val FEATURE_IMAGE_INTEGRATION = "com.google.lens.feature.IMAGE_INTEGRATION"
    }
}

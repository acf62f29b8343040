/*
 * A side-bar tool that starts full-screen screen translation with the GoogleLens supplier by
 * asking the system screenshot service for a capture with translation options. isToolAvailable
 * combines four checks: the base-class enabled state, a supplier list read from the Google Lens
 * package's meta-data (consulted only when CommonFeatureOption.sIsVersionExp is set), the absence
 * of an encrypt system feature, and, on tablets with sIsVersionExp set, one of two Lens
 * integration features. handle() checks support again, then posts the screenshot request to the
 * main handler after a short delay.
 */
package com.oplus.view.data.entrybeans.models.tools

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.screenshot.OplusScreenshotManager
import com.oplus.view.data.entrybeans.models.apps.Consts
import com.oplus.view.utils.ResourceUtil
import threading.MainHandlerHolder

class GoogleLensTool(context: Context) : AbsTool(context) {
    companion object {
        /**
         * Milliseconds that handle() waits before requesting the screenshot.
         */
        private const val GOOGLE_LENS_TRANSLATION_DELAY: Long = 150L
        private const val GOOGLE_LENS_SCREENSHOT_SOURCE = "FullScreenTranslate"
        private const val GOOGLE_LENS_ALIAS = "google_lens"

        private const val FEATURE_CAMERA_INTEGRATION = "com.google.lens.feature.CAMERA_INTEGRATION"
        private const val FEATURE_IMAGE_INTEGRATION = "com.google.lens.feature.IMAGE_INTEGRATION"

        private const val FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS =
                "coloros.screenshot.translate.google.lens.encrypt"

        private const val GOOGLE_LENS_TARGET_SUPPLIER = "GoogleLens"
        private const val GOOGLE_LENS_TRANSLATE_SUPPLIER = "translate_supplier"
        private const val GOOGLE_LENS_TRANSLATE_START_SOURCE_KEY = "translate_start_source"
        private const val GOOGLE_LENS_TRANSLATE_START_SOURCE_VALUE = "CalvoVo"
        /**
         * Meta-data key on the Google Lens package whose value is a comma-separated supplier list.
         */
        private const val GOOGLE_LENS_METADATA = "full_screen_translate_exp_supported_supplier"
    }

    /**
     * The result is true unless sIsVersionExp, ResourceUtil.isTablet() and a non-null package
     * manager all hold. In that case either the camera or the image integration feature is
     * required.
     */
    private val isExpPadGoogleLensSupport: Boolean
        get() {
            val supported: Boolean
            val pm = mContext.packageManager
            if (CommonFeatureOption.sIsVersionExp && ResourceUtil.isTablet() && pm != null) {
                supported = (pm.hasSystemFeature(FEATURE_CAMERA_INTEGRATION) ||
                        pm.hasSystemFeature(FEATURE_IMAGE_INTEGRATION))
                DebugLog.d(TAG, "isExpPadGoogleLensSupport", "hasFeature $supported")
            } else {
                supported = true
            }
            return supported
        }

    /**
     * A null context counts as not having the encrypt feature.
     */
    private fun isGoogleLensEncrypt(context: Context?): Boolean =
            context != null && context.packageManager.hasSystemFeature(
                    FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS)

    /**
     * Support is possible only when sIsVersionExp is set. A null package manager or an unset flag
     * gives false.
     */
    private fun isSupportedFullScreenTranslate(context: Context): Boolean {
        if (context.packageManager != null) {
            if (CommonFeatureOption.sIsVersionExp) {
                return isSupportedFullScreenTranslateBySupplierOnExpVersion(context,
                        GOOGLE_LENS_TARGET_SUPPLIER)
            } else {
                DebugLog.d(TAG, "isSupportedFullScreenTranslate", "unSupported region")
            }
        }
        return false
    }

    private fun isSupportedFullScreenTranslateBySupplierOnExpVersion(context: Context,
                                                                     supplier: String
    ): Boolean {
        try {
            val appInfo = context.packageManager
                    .getApplicationInfo(Consts.PKG_GOOGLE_LENS,
                            PackageManager.GET_META_DATA)
            val metadata = appInfo.metaData
            val translateSupplier = metadata?.getString(GOOGLE_LENS_METADATA)
            // Absent meta-data or an absent key gives null here, which falls through to the log
            // and false.
            if (!TextUtils.isEmpty(translateSupplier)) {
                // For example, "GoogleLens,Other," splits into GoogleLens, Other and a trailing
                // empty entry that dropLastWhile removes. contains then needs an exact,
                // case-sensitive match, so " GoogleLens" with a leading space would not match.
                val supplierList: Array<String> = translateSupplier!!
                        .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray<String>()
                return supplierList.contains(supplier)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            DebugLog.e(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion", e)
        }
        DebugLog.d(TAG, "isSupportedFullScreenTranslateBySupplierOnExpVersion",
                "missing meta-data")
        return false
    }

    @SuppressLint("WrongConstant")
    private fun startFullScreenTranslate(context: Context) {
        // Returns without doing anything if the service is absent or is not an
        // OplusScreenshotManager.
        val oplusScreenshotManager = context.getSystemService(
                "color_screenshot") as? OplusScreenshotManager ?: return
        val isLandscape = (context.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE)
        val options = Bundle()
        options.putString("screenshot_source",
                GOOGLE_LENS_SCREENSHOT_SOURCE)
        // The status bar, navigation bar and global actions are excluded from the capture.
        // screenshot_orientation carries a Boolean landscape flag rather than an orientation
        // constant.
        options.putBoolean("statusbar_visible", false)
        options.putBoolean("navigationbar_visible", false)
        options.putBoolean("global_action_visible", false)
        options.putBoolean("screenshot_orientation", isLandscape)
        // Tags the request with the CalvoVo start source and routes the translation to the
        // GoogleLens supplier.
        options.putString(GOOGLE_LENS_TRANSLATE_START_SOURCE_KEY,
                GOOGLE_LENS_TRANSLATE_START_SOURCE_VALUE)
        options.putString(GOOGLE_LENS_TRANSLATE_SUPPLIER, GOOGLE_LENS_TARGET_SUPPLIER)
        DebugLog.d(TAG, "startFullScreenTranslate : $options")
        oplusScreenshotManager.takeScreenshot(options)
    }

    override val alias: String
        get() = GOOGLE_LENS_ALIAS

    override val category: Int
        get() = 1

    override val iconRes: Int
        get() = R.drawable.coloros_ep_tool_google_lens

    override val nameRes: Int
        get() = R.string.coloros_ep_tool_screen_translation

    override fun getPkgs(): Array<String> {
        return arrayOf(Consts.PKG_GOOGLE_LENS)
    }

    /**
     * The base handling runs first in every case. The support check is repeated so that an
     * unsupported device stops after it, and the screenshot request runs on the main handler 150
     * ms later.
     */
    override fun handle() {
        super.handle()
        if (!isSupportedFullScreenTranslate(mContext)) {
            return
        }
        MainHandlerHolder.getMyHandler().postDelayed({ startFullScreenTranslate(mContext) },
                GOOGLE_LENS_TRANSLATION_DELAY)
    }

    /**
     * All four checks are evaluated before combining, so each value is logged. The tool is
     * available only when it is enabled, supported, lacks the encrypt feature and passes the pad
     * check.
     */
    override fun isToolAvailable(): Boolean {
        val isToolEnabled = super.isToolAvailable()
        val isToolSupported = isSupportedFullScreenTranslate(mContext)
        val isToolHasEncryptedFeature = isGoogleLensEncrypt(mContext)
        val isPadSupport: Boolean = isExpPadGoogleLensSupport
        DebugLog.d(TAG, "isToolAvailable",
                "isToolEnabled " + isToolEnabled + ", isToolSupported " + isToolSupported +
                        ", isToolHasEncryptedFeature " + isToolHasEncryptedFeature)

        DebugLog.d(TAG, "isToolAvailable", "isToolEnabled $isToolEnabled, " +
                "isToolSupported $isToolSupported, isToolHasEncryptedFeature " +
                "$isToolHasEncryptedFeature, isPadSupport $isPadSupport")
        return isToolEnabled && isToolSupported && !isToolHasEncryptedFeature && isPadSupport
    }
}

/*
 * Keeps process-wide screen state in a companion object: the base display density and size, read
 * from the window manager service through reflection and cached, plus rotation, fold status and a
 * tablet flag derived from a Configuration. resetScreenConfiguration runs three steps in order.
 * refreshDisplayParameters computes the default width, height and density,
 * resetScreenDpiAndDensity writes them into a Configuration, and resetRotationAndFoldState records
 * rotation, fold status and the tablet flag from it. The getters return whatever the last reset
 * stored. Only getDefaultDisplayDensity is synchronized.
 */
package com.coloros.calvovo.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Process
import android.os.UserHandle
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.garberex.responsiveui.config.UIConfig
import android.os.SystemProperties
import androidx.collection.SparseArrayCompat
import com.oplus.smartsidebar.utils.PixelDpUtil

/**
 * Utility class for get default Density
 */
class SurfaceConfigurationUtil {
    companion object {

        private const val TAG = "SurfaceConfigurationUtil"
        /**
         * Threshold in dp for smallestScreenWidthDp; at or above it a non-fold device counts as a
         * tablet.
         */
        private const val TABLET_SW = 650

        /**
         * Filled by resetDisplayDensity; getDefaultDisplayDensity reuses it until the next reset
         * replaces it.
         */
        private var sCachedSize: InitialSizes? = null

        // Expected density for known screen widths
        private val WIDTH_DENSITY = SparseArrayCompat<Int>()

        /**
         * Runs when the companion initializes, so the table is filled before checkDensity can read
         * it.
         */
        init {
            WIDTH_DENSITY.put(1080, 480)
            WIDTH_DENSITY.put(1440, 640)
        }

        /**
         * These hold their defaults until resetRotationAndFoldState runs.
         */
        private var mRotation: Int = 0
        private var mFoldState: UIConfig.Status = UIConfig.Status.FOLD
        private var mIsTablet: Boolean = false

        private var mDefaultDensityDpi: Int = Configuration.DENSITY_DPI_UNDEFINED
        /**
         * Stored in current-orientation order; in landscape the width holds the base height
         * converted to dp.
         */
        private var mDefaultScreenWidthDpi = 0
        private var mDefaultScreenHeightDpi = 0

        /**
         * Reads the initial display density and size through WindowManagerGlobal.
         */
        private fun resetDisplayDensity() : InitialSizes {
            try {
                val clazz = Class.forName("android.view.WindowManagerGlobal")
                val method = clazz.getMethod("getWindowManagerService")
                method.isAccessible = true
                // getWindowManagerService is static, so the receiver passed to invoke is ignored.
                val windowManager = method.invoke(clazz)
                // A non-zero property overrides the service's initial density; "0" means unset. A
                // non-numeric value throws and is caught below.
                val sysDensity = SystemProperties.get("persist.sys.display.density", "0").toInt()
                val initialDensity = if (sysDensity == 0) {
                    val initialDisplayDensity = windowManager.javaClass.getMethod("getInitialDisplayDensity", Int::class.java)
                    initialDisplayDensity.isAccessible = true
                    initialDisplayDensity.invoke(windowManager, Display.DEFAULT_DISPLAY) as Int
                } else {
                    sysDensity
                }
                val baseSize = windowManager.javaClass.getMethod("getBaseDisplaySize", Int::class.java, Point::class.java)
                baseSize.isAccessible = true
                val point = Point()
                // getBaseDisplaySize fills point in place with the base pixel width and height.
                baseSize.invoke(windowManager, Display.DEFAULT_DISPLAY, point)

                DebugLog.d(TAG, "sys density is: $initialDensity")
                DebugLog.d(TAG, "sys screen size is: ${point.x} ${point.y}")
                sCachedSize = InitialSizes(initialDensity, point.x, point.y)
                Log.d(TAG, "SmartSideBar resetDisplayDensity width: ${sCachedSize?.width} height: ${sCachedSize?.height} des ${sCachedSize?.density}")
                sCachedSize?.let {
                    // May overwrite the density inside the cached object, so later cache reads see
                    // the corrected value.
                    checkDensity(it)
                }
                return sCachedSize!!
            } catch (tr: Throwable) {
                DebugLog.e(TAG, "getDefaultDisplayDensity", tr)
            }
            // On failure a fresh InitialSizes() is returned. If the failure came before the cache
            // was set, the next getDefaultDisplayDensity call retries the reflection.
            return InitialSizes()
        }

        /**
         * For fold screens the side checked (height in landscape, width in portrait) decides the
         * state: 600 dp gives UNFOLD, 400 dp gives FOLD. Non-fold devices always get FOLD, and an
         * undefined orientation gives UNKNOWN.
         */
        fun calculateStatus(configuration: Configuration): UIConfig.Status {
            var status: UIConfig.Status = UIConfig.Status.UNKNOWN
            when (val orientation = configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    status = if (CommonFeatureOption.sIsFoldScreen && configuration.screenHeightDp >= 480) {
                        UIConfig.Status.UNFOLD
                    } else {
                        UIConfig.Status.FOLD
                    }
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    status = if (CommonFeatureOption.sIsFoldScreen && configuration.screenWidthDp >= 480) {
                        UIConfig.Status.UNFOLD
                    } else {
                        UIConfig.Status.FOLD
                    }
                }
                else -> {
                    DebugLog.d("ResponsiveUIConfig", "undefined orientation Status unknown !!! ")
                }
            }
            DebugLog.d(TAG, "resetRotationAndFoldState FoldState:" + status + " -- " + CommonFeatureOption.sIsFoldScreen + " " + configuration.orientation + " "
                    + configuration.screenWidthDp)
            return status
        }

        /**
         * Corrects density in place for known widths: width 1440 with density 560 becomes 640.
         * Widths not in the table are left unchanged.
         */
        fun checkDensity(initialSizes: InitialSizes) {
            if (WIDTH_DENSITY.containsKey(initialSizes.width)) {
                if (initialSizes.density != WIDTH_DENSITY.get(initialSizes.width)!!) {
                    initialSizes.density = WIDTH_DENSITY.get(initialSizes.width)!!
                    DebugLog.w(TAG, "checkDensity change resut density ${initialSizes.density} width ${initialSizes.width} height ${initialSizes.height}")
                }
            }
        }

        /**
         * On fold screens this forces rotation to agree with orientation: landscape with
         * ROTATION_0 or 180 returns ROTATION_90, and other orientations with 90 or 270 return
         * ROTATION_0. Non-fold input is returned unchanged. mRotation is only logged.
         */
        fun checkRotation(configuration: Configuration, rotation: Int, isFoldScreen: Boolean): Int {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "checkRotation mRotation=$mRotation" + " orientation=" + configuration.orientation + " isFoldScreen=" + isFoldScreen)
            }
            if (isFoldScreen) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                        DebugLog.d(TAG, "checkRotation change ROTATION_90 fold")
                        return Surface.ROTATION_90
                    }
                } else {
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        DebugLog.d(TAG, "checkRotation change ROTATION_0 fold")
                        return Surface.ROTATION_0
                    }
                }
            }
            DebugLog.d(TAG, "checkRotation result Rotation: $rotation")
            return rotation
        }

        /**
         * get the default display density data.
         */
        @Synchronized
        fun getDefaultDisplayDensity(): InitialSizes {
            // Returns the cached object itself, so any caller that mutates it changes what later
            // callers see.
            return sCachedSize ?: resetDisplayDensity()
        }

        fun getFoldState(): UIConfig.Status {
            return mFoldState
        }

        fun getRotation(): Int {
            return mRotation
        }

        fun getUserId(): Int {
            var userId = 0
            try {
                // Calls the static UserHandle.getUserId(int) reflectively; if the call fails, the
                // result stays 0.
                val getUserId =
                    UserHandle::class.java.getMethod("getUserId", Int::class.java)
                userId = getUserId.invoke(
                    UserHandle::class.java,
                    Process.myUid()
                ) as Int
            } catch (tr: Throwable) {
                DebugLog.e(TAG, "getUserId", tr)
            }
            return userId
        }

        fun isLandScape(): Boolean{
            // Reads the live app configuration rather than the stored mRotation.
            return App.sContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        fun isTablet(): Boolean{
            return mIsTablet
        }

        fun refreshDisplayParameters(
            configuration: Configuration,
        ) {
            // Called unconditionally so that the next line reads freshly fetched values instead of
            // an older cache.
            resetDisplayDensity()
            // The destructuring order (density, width, height) must match InitialSizes'
            // components. The locals shadow the companion fields, which is why the next line
            // qualifies with Companion.
            val (mDefaultDensityDpi, mDefaultScreenWidth, mDefaultScreenHeight) = getDefaultDisplayDensity()
            Companion.mDefaultDensityDpi = mDefaultDensityDpi
            // The base size is treated as portrait dimensions and converted to dp at the base
            // density.
            var portScreenWidthDp = PixelDpUtil.castPixelToDp(mDefaultScreenWidth, mDefaultDensityDpi).toInt()
            var portScreenHeightDp = PixelDpUtil.castPixelToDp(mDefaultScreenHeight, mDefaultDensityDpi).toInt()

            val isLandScape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            DebugLog.d(TAG, "isLandScape:$isLandScape")
            // Swaps the values in landscape so that width and height follow the current
            // orientation.
            if (isLandScape) {
                mDefaultScreenWidthDpi = portScreenHeightDp
                mDefaultScreenHeightDpi = portScreenWidthDp
            } else {
                mDefaultScreenHeightDpi = portScreenHeightDp
                mDefaultScreenWidthDpi = portScreenWidthDp
            }
        }

        fun resetRotationAndFoldState(context: Context, configuration: Configuration, rotation: Int = -1) {
            // The default -1 means no rotation was supplied, so it is read from the display.
            mRotation = if (rotation != -1) {
                rotation
            } else {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // If defaultDisplay is null, the rotation falls back to one derived from
                // orientation.
                windowManager.defaultDisplay?.rotation
                    ?: if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        DebugLog.d(TAG, "get rotation from configuration:" + configuration.orientation)
                        Surface.ROTATION_90
                    } else {
                        DebugLog.d(TAG, "get rotation from configuration:" + configuration.orientation)
                        Surface.ROTATION_0
                    }
            }
            mFoldState = calculateStatus(configuration)

            // Fold screens are never treated as tablets; otherwise smallestScreenWidthDp of 650 dp
            // or more sets the flag.
            mIsTablet = if (CommonFeatureOption.sIsFoldScreen) {
                false
            } else {
                configuration.smallestScreenWidthDp >= TABLET_SW
            }
            DebugLog.w(TAG, "resetRotationAndFoldState rotation:$rotation mRotation:$mRotation mFoldState:$mFoldState mIsTablet:$mIsTablet  configuration = $configuration")
        }

        fun resetScreenConfiguration() {
            val configuration = App.sContext.resources.configuration
            // Must run first, because it fills the default dp fields that resetScreenDpiAndDensity
            // copies.
            refreshDisplayParameters(configuration)
            resetScreenDpiAndDensity(configuration, App.sContext)
            // Runs after the configuration was overwritten, so calculateStatus and the tablet
            // check see the default dp values rather than the window's.
            resetRotationAndFoldState(App.sContext, configuration)
        }

        fun resetScreenDpiAndDensity(
            configuration: Configuration,
            context: Context
        ) {
            DebugLog.d(TAG, "SmartSideBar resetScreenDpiAndDensity start")
            // Uses the configuration's densityDpi before the apply block below replaces it with
            // the default density.
            val statusBar = PixelDpUtil.castPixelToDp(StatusBarUtils.getStatusBarHeight(context), configuration.densityDpi).toInt()
            // Mutates the passed Configuration in place.
            configuration.apply {
                screenWidthDp = mDefaultScreenWidthDpi
                // The status bar is subtracted from the height only: 800 dp with a 24 dp status
                // bar gives 776.
                screenHeightDp = (mDefaultScreenHeightDpi - statusBar)
                // The smaller of the two defaults, taken before the status bar subtraction.
                smallestScreenWidthDp = mDefaultScreenWidthDpi.coerceAtMost(mDefaultScreenHeightDpi)
                densityDpi = mDefaultDensityDpi
                // Font scale is forced to 1.0 whatever the configuration held before.
                fontScale = 1.0f
            }
            DebugLog.d(TAG, "SmartSideBar resetScreenDpiAndDensity end")
        }
    }

}

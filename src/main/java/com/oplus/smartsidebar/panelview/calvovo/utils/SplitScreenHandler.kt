/*
 * Drives dragging a sidebar entry into split screen. initSplitData records the pressed item view,
 * its entry data and the icon view to drag, and must run before startSplitScreen, which reads
 * those fields to start a global drag. That drag's clip carries a PendingIntent, the target user
 * and a sidebar rectangle. onDropAndDragListener dims the icon while the drag runs, restores it
 * afterwards and reports statistics at the end. An ACTION_UP passed to eventActionSplitScreen
 * clears this shared state through resetSplitState, which does nothing unless isSplittingScreen is
 * set.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import com.coloros.smartsidebar.R

import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.content.OplusBaseIntent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.PersistableBundle
import android.os.UserHandle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.base.CustomDrawableUnit
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.performCancelAnim
import compat.UserHandleCompat
import reflect.ReflectionUtils

class SplitScreenHandler {
    /**
     * Set by initSplitData and cleared only by resetSplitState; it guards the reset so repeated
     * ACTION_UP events change nothing.
     */
    private var isSplittingScreen = false
    /**
     * The view dimmed during the drag and used as the drag source; when it is null,
     * startSplitScreen starts no drag.
     */
    private var mSplitImageIcon: View? = null
    private var mSplittingItemView: View? = null
    /**
     * Only read and cleared here; when set, resetSplitState removes its view from the window,
     * restores its alpha and hides it.
     */
    private var mSplittingView: CustomDrawableUnit? = null

    private var mSplittingAppLabelData: AppLabelData? = null

    enum class SplitState {
        START, END, CANCEL
    }

    /**
     * Looks up PendingIntent.getActivityAsUser by reflection with the signature (Context, request
     * code, Intent, flags, options Bundle, UserHandle) so the launch runs as the given user; any
     * exception is logged and null is returned.
     */
    private fun getActivityAsUser(intent: Intent, userHandle: UserHandle): PendingIntent? {
        var pendingIntent: PendingIntent? = null
        try {
            val mClass = PendingIntent::class.java
            val createMethod = mClass.getMethod("getActivityAsUser", *arrayOf(
                Context::class.java, Int::class.javaPrimitiveType, Intent::class.java,
                Int::class.javaPrimitiveType, Bundle::class.java, UserHandle::class.java))
            createMethod.isAccessible = true
            // The method is static, so the receiver argument is ignored; request code 0,
            // FLAG_IMMUTABLE and no options are passed.
            pendingIntent = createMethod.invoke(PendingIntent::class.java, App.sContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE, null, userHandle) as PendingIntent

        } catch (e: Exception) {
            DebugLog.e(TAG, "getActivityAsUser: " + e.message)
        }

        return pendingIntent
    }

    /**
     * 重置分屏状态
     * @param autoAnim 是否执行自动动画归位
     */
    private fun resetSplitState(autoAnim: Boolean = false) {
        // Returns at once unless a split is in progress, so a second call changes nothing.
        if (isSplittingScreen) {
            isSplittingScreen = false
            DebugLog.d(TAG, "resetSplitScreenState")
            mSplitImageIcon?.alpha = 1f  //重置mSplitImageIcon的透明度
            mSplitImageIcon = null

            // eventActionSplitScreen calls this with the default false, so on that path the item's
            // scale snaps back to 1 instead of animating.
            if (autoAnim) {
                mSplittingItemView?.let {
                    it.performCancelAnim()?.start()
                }
            } else {
                //重置mSplittingItemView scale
                mSplittingItemView?.scaleX = 1f
                mSplittingItemView?.scaleY = 1f
            }

            mSplittingItemView = null

            mSplittingView?.let {
                // 如果有独立悬浮窗,需要移除并释放
                WindowUtil.removeView(it.view)
                // 重置为1
                it.view?.alpha = 1f
                it.onHide()
                mSplittingView = null
                DebugLog.d(TAG, "resetSplitView mSplittingView end")
            }
            mSplittingAppLabelData = null
        }
    }

    /**
     * Only ACTION_UP is handled; any other action, ACTION_CANCEL included, leaves the split state
     * as it is.
     */
    fun eventActionSplitScreen(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (isSplittingScreen) {
                    resetSplitState()
                }
            }
        }
    }

    /**
     * 初始化分屏处理数据
     */
    fun initSplitData(
        itemView: View,
        appLabelData: AppLabelData,
    ) {
        // Marked first so that a later ACTION_UP resets everything stored below.
        isSplittingScreen = true
        mSplittingItemView = itemView
        mSplittingAppLabelData = appLabelData

        //要处理的具体view
        mSplitImageIcon = itemView.findViewById<CombinedImageView>(ViewIds.img_icon)
            ?: if (mSplittingItemView is CombinedImageView) mSplittingItemView as CombinedImageView
            else null

        // Icon search order: img_icon as a CombinedImageView, then the item view itself if it is
        // one, then the four recent-data image ids in turn; the first non-null result wins.
        if (mSplitImageIcon == null) {
            mSplitImageIcon =
                mSplittingItemView?.findViewById<View>(ViewIds.recent_data_main_img_1)
                    ?: mSplittingItemView?.findViewById<View>(ViewIds.recent_data_main_img_2)
                            ?: mSplittingItemView?.findViewById<View>(ViewIds.recent_data_cps_img_1)
                            ?: mSplittingItemView?.findViewById<View>(ViewIds.recent_data_cps_img_2)

            if (mSplitImageIcon == null) {
                DebugLog.w(TAG, "All image view IDs not found in recent data")
            }
        }

        // Logs only whether label data is present.
        DebugLog.d(TAG, "initSplitData ${mSplittingAppLabelData != null}")
    }

    /**
     * success is read only for END; START dims the icon to DISABLE_ALPHA (0.3), while END and
     * CANCEL restore full opacity.
     */
    fun onDropAndDragListener(success: Boolean, state: SplitState) {
        when (state) {
            SplitState.START -> {
                mSplitImageIcon?.alpha = DISABLE_ALPHA
            }
            SplitState.END -> {
                mSplitImageIcon?.alpha = 1f
                // The top component's package may be null; it is reported with the outcome and the
                // dragged entry.
                val pkg = CalvoVoUtils.getTopComponentName()?.packageName
                StatisticsHelper.onOverlayEventSplit(pkg, success, mSplittingAppLabelData?.entryBean)
            }
            SplitState.CANCEL -> {
                mSplitImageIcon?.alpha = 1f
            }
        }
    }

    /**
     * 启动分屏
     */
    fun startSplitScreen() {
        val type = mSplittingAppLabelData?.entryBean?.type
        DebugLog.d(TAG, "startTSystemSplitScreen startDragAndDrop start $type")
        // Type 1 marks a shortcut and selects the shortcut MIME type; any other type, null
        // included, is treated as an activity.
        val isShortCut = mSplittingAppLabelData?.entryBean?.type == 1
        val mimeType = if (isShortCut) {
            MIMETYPE_APPLICATION_SHORTCUT
        } else {
            MIMETYPE_APPLICATION_ACTIVITY
        }
        val description = ClipDescription("smart_split", arrayOf(mimeType))
        // Type 0 entries take their intent from the active tool registry by alias; all other types
        // use the package's launch intent.
        val splitIntent: Intent? = if (mSplittingAppLabelData?.entryBean?.type == 0) {
            ToolEntryHelper.getActiveInstance()?.getToolByAlias(mSplittingAppLabelData?.entryBean?.alias)?.splitIntent
        } else {
            App.sContext.packageManager.getLaunchIntentForPackage(mSplittingAppLabelData?.entryBean?.pkg!!)

        }

        // With no intent there is nothing to launch, so no drag starts.
        if(splitIntent == null){
            DebugLog.d(TAG, "startTSystemSplitScreen failed because of intent is null")
            return
        }

        val fpIntent = ReflectionUtils.castTo(OplusBaseIntent::class.java, splitIntent)
        // Cloned entries get flag 4096 and others 2048 on the Oplus intent flags before the
        // PendingIntent is built from this same intent.
        if (mSplittingAppLabelData?.isCloned() == true) {
            fpIntent.addOplusFlags(4096)
        } else {
            fpIntent.addOplusFlags(2048)
        }

        // Cloned entries launch as user 999, all others as the current user; the same handle goes
        // into the PendingIntent and EXTRA_USER.
        val userHandle =
            UserHandleCompat.of(if (mSplittingAppLabelData?.isCloned() == true) 999 else AppPlatformUtils.getCurrentUser())!!
        // May be null if the reflective call failed; it is still put into the clip.
        val pendingIntent = getActivityAsUser(splitIntent, userHandle)
        val clipArgInfo = Intent()
        clipArgInfo.putExtra(EXTRA_SMART_PENDING_INTENT, pendingIntent)
        clipArgInfo.putExtra(Intent.EXTRA_USER, userHandle)
        // The rectangle comes from splitEventRect, which by default yields an empty Rect.
        clipArgInfo.putExtra(
            EXTRA_SMART_SIDE_BAR_RECT,
            splitEventRect().flattenToString()
        )

        if (isShortCut) {
            // toString() on a null extraData gives the text "null".
            val shortCutId = mSplittingAppLabelData?.entryBean?.extraData.toString()
            DebugLog.d(TAG, "shortcutId: $shortCutId pkg= ${mSplittingAppLabelData?.entryBean?.pkg}")
            clipArgInfo.putExtra("android.intent.extra.shortcut.ID", shortCutId)
            clipArgInfo.putExtra("android.intent.extra.PACKAGE_NAME", mSplittingAppLabelData?.entryBean?.pkg)
        }

        val clipArg = ClipData(description, ClipData.Item(clipArgInfo))

        // Tags the clip description with this app's package under from_package.
        if (description.extras == null) {
            description.extras = PersistableBundle()
        }
        description.extras?.putString("from_package", App.sContext.packageName)

        //采用源icon的副本进行拖，这样可以不对源icon做任何影响
        mSplitImageIcon?.let {
            // Cast to CombinedImageView to read its bitmap and clone drawable; the shadow is a
            // separate ImageView built from them.
            val iconView = it as CombinedImageView
            val ccBitmap: Bitmap? = iconView.getBitmap()
            val customShadow = ImageView(iconView.context)
            // If getBitmap returns null, the shadow view gets no background.
            ccBitmap?.let { itIcon ->
                customShadow.background = if (iconView.isDrawClone) {
                    val sizeClone =
                        App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_edit_clone_width)
                            .toInt()
                    // The canvas grows by half the clone badge size: a 100x100 icon with a 40 px
                    // badge gives a 120x120 bitmap, and the badge is drawn from the origin (80,
                    // 60).
                    val tempBitmap = Bitmap.createBitmap(
                        itIcon.width + sizeClone / 2, itIcon.height +
                                sizeClone / 2, Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(tempBitmap)
                    canvas.save()
                    canvas.drawBitmap(itIcon, 0f, 0f, null)
                    canvas.translate(
                        (tempBitmap.width - sizeClone).toFloat(),
                        (tempBitmap.height - sizeClone - sizeClone / 2).toFloat()
                    )
                    iconView.getCloneDrawable()?.draw(canvas)
                    canvas.restore()
                    BitmapDrawable(App.sContext.resources, tempBitmap)
                } else {
                    BitmapDrawable(App.sContext.resources, itIcon)
                }
            }
            // Gives the shadow view a SPLIT_SHADOW_SIZE square; the default shadow metrics take
            // this width and height as the shadow size.
            customShadow.layout(0, 0, SPLIT_SHADOW_SIZE, SPLIT_SHADOW_SIZE)
            // DRAG_FLAG_GLOBAL lets the drag leave this window; the icon view is passed as local
            // state, and the boolean result is logged with the rectangle.
            DebugLog.d(
                TAG,
                "startTSystemSplitScreen startDragAndDrop end " + it.startDragAndDrop(
                    clipArg,
                    object : View.DragShadowBuilder(customShadow) {

                        override fun onProvideShadowMetrics(
                            outShadowSize: Point?, outShadowTouchPoint: Point?,
                        ) {
                            // The base call sets the size from the view and the touch point at its
                            // centre; the lines below move the touch point.
                            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
                            if (outShadowSize != null && outShadowTouchPoint != null) {
                                val size =
                                    Math.max(outShadowSize.x, outShadowSize.y)
                                // Indexed assignment calls Point.set(x, y), putting the touch
                                // point at the bottom centre, e.g. (60, 120) for a 120x120 shadow,
                                // so the shadow sits above the finger.
                                outShadowTouchPoint[size / 2] = size
                            }
                        }
                    },
                    it,
                    View.DRAG_FLAG_GLOBAL,
                ) + " " + splitEventRect().toString()
            )
        }
    }

    companion object {
        private const val DISABLE_ALPHA = 0.3f

        private const val TAG = "SplitScreenHandler"

        /**
         * Read from resources once, when the companion object is initialised.
         */
        private val SPLIT_SHADOW_SIZE =
            ResourceUtil.getDimensionInt(R.dimen.coloros_ep_entry_split_shadow_icon_size)
        const val EXTRA_SMART_PENDING_INTENT = "android.intent.extra.PENDING_INTENT"
        const val EXTRA_SMART_SIDE_BAR_RECT = "android.intent.extra.SMART_SIDE_BAR_RECT"
        const val MIMETYPE_APPLICATION_SHORTCUT = "application/vnd.android.shortcut"
        const val MIMETYPE_APPLICATION_ACTIVITY = "application/vnd.android.activity"
    }

    /**
     * Supplies the sidebar rectangle sent with the drag; callers can replace it, and
     * startSplitScreen calls it twice, once for the extra and once for the log.
     */
    var splitEventRect: () -> Rect = { Rect() }
}

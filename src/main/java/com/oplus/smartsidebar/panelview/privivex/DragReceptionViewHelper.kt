/*
 * Runs a side-edge overlay window that accepts drag-and-drop content and then previews what was
 * received. addWindow and initReceptionView inflate the window once, on the float bar's side, and
 * playShowOrDismissAnim slides it in or out; a finished dismiss calls releaseAll, which drops
 * every view reference so the next show inflates again. Drag events reach processDropEvent, which
 * hands the accepted event to onDragAndDropContentRecepted. showReceptionWindow takes content as a
 * string, runs it through parseFileInfo and shows it via showPreviewAndDismissWindow. Several
 * animations share the window's add animator, so each one cancels it and clears its listeners
 * before reusing it.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.view.DragEvent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.res.ColorResources
import app.res.DrawableIds
import app.res.StringIds
import app.res.ViewIds
import app.util.ImageLoadUtil
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.animation.c_2
import com.garberex.appcompat.animation.f_2
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.filebag.utils.FileIconCache
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFile
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.panelview.privivex.view.PriviVexStackView
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.DragListener
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.DragPermissionFrameLayout
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ColorUtil
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.VibrateUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.removeWindowAnimation
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runSafely
import com.oplus.smartsidebar.utils.TipsStore
import com.oplus.smartsidebar.utils.AttrColorUtil
import kotlin.math.abs

class DragReceptionViewHelper {

    companion object {
        private const val TAG = "DragReceptionViewHelper"
        /**
         * Duration in ms of the horizontal slide in and out.
         */
        private const val TRANS_DURATION = 350L
        private const val ALPHA_DURATION = 200L
        /**
         * The loading state appears only if no preview has replaced the drop state within this
         * many ms.
         */
        private const val LOADING_SHOW_DELAY = 500L
        /**
         * An accepted drop, or a touch release without a swipe, dismisses the window after this
         * many ms unless the callback is removed first.
         */
        private const val AUTO_DISMISS_DELAY = 4000L
        /**
         * Used only when the window was not opened by a drag: the preview stays this long after
         * its pop-in ends, then the window slides out.
         */
        private const val THUMBNAIL_SHOW_DURATION = 1500L
        private const val TIP_ON_FLOAT_BAR_COUNT_SP_NAME = "dragReceptionTipCount"
        /**
         * A drop whose clip data holds more items than this is rejected with a toast.
         */
        private const val MAX_COUNT_ONCE = 99
        /**
         * The preview pops in by scaling from this value up to 1.
         */
        private const val PICTURE_SCALE = 0.9f
        /**
         * Window scale while a drag hovers over it; for example, halfway through the hit animation
         * the scale is 1 + 0.5 × 0.1 = 1.05.
         */
        private const val FILE_DOCK_WINDOW_SCALE = 1.1f
        private const val DEFAULT_DRAG_MIME = "image/*"
    }

    /**
     * Receives the raw drop event, only for drops within the item limit.
     */
    var onDragAndDropContentRecepted: ((DragEvent) -> Unit)? = null
    /**
     * Called from the click handler after the window is hidden without animation, only while the
     * preview is showing and the global float bar flag is set.
     */
    var onWindowClickCallback: (() -> Unit)? = null

    /**
     * Top of the float bar on screen, set in addWindow; used for the window's y and for the tip's
     * y.
     */
    private var posY = 0
    /**
     * True once a drop is accepted. It stops DRAG_ENDED from dismissing the window and makes a
     * dismiss with checkIsHit return early.
     */
    private var isHit = false
    /**
     * Add animator used by the last show or dismiss; the click handler ignores clicks while it is
     * running.
     */
    private var animator: ValueAnimator? = null
    private var dragReceptionWindow: DragPermissionFrameLayout? = null
    /**
     * Side of the screen the window sits on; picks the layout, the window x and the sign of every
     * slide and swipe offset.
     */
    private var isLeft = false
    private var bgView: View? = null
    private var contentView: View? = null
    private var contentTitle: TextView? = null
    private var contentIcon: View? = null
    private var previewLayout: View? = null
    private var loadingView: View? = null
    private var preViewAnimator: ValueAnimator? = null
    /**
     * Top margin of the content view, subtracted from posY so the visible content, not the margin,
     * lines up with the float bar.
     */
    private var shadowWidth = 0
    /**
     * Horizontal swipe offset of the current gesture, kept at zero or beyond toward the window's
     * own edge.
     */
    private var moveDistance = 0f
    /**
     * Set once a gesture moves past movedCritical, so the click that ends it does not act on the
     * preview.
     */
    private var isClickIntercept = false
    /**
     * Swipe threshold in pixels; moving more than 1 counts as a swipe.
     */
    private var movedCritical = 1
    /**
     * Icon or thumbnail written by parseFileInfo and read by showPreviewAndDismissWindow;
     * releaseAll clears it.
     */
    internal var thumbnailDrawable: Drawable? = null

    @SuppressLint("WrongConstant")
    private val sideLayoutParams: WindowManager.LayoutParams =
        WindowManager.LayoutParams().apply {
            type = 2314
            format = PixelFormat.RGBA_8888
            removeWindowAnimation(this)
            // Keeps the overlay non-focusable so it never takes input focus, and lets it lay out
            // over the full screen including the system bar areas.
            flags =
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        or WindowManager.LayoutParams.FLAG_FULLSCREEN
                        or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            // Lets the window extend into short-edge display cutouts, so the edge placement holds
            // on notched screens.
            layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            x = 0
            y = 0
            // With START or TOP gravity the x and y given when adding the window are offsets from
            // the top-left corner.
            gravity = Gravity.START or Gravity.TOP
            dimAmount = 0f
            packageName = App.sContext.packageName
            title = "SmartSidebarPriviVex"
        }
    /**
     * Target size for loading picture thumbnails, and the size of the placeholder drawable when
     * none loads.
     */
    private val pictureWidth =
        ResourceUtil.getDimensionInt(R.dimen.transfer_dock_reception_preview_width)
    private val pictureHeight =
        ResourceUtil.getDimensionInt(R.dimen.transfer_dock_reception_preview_height)

    /**
     * A single lazy instance, so that removeCallbacks finds the same object that postDelayed
     * queued.
     */
    private val loadingShowRunnable by lazy {
        Runnable { showLoadingView() }
    }

    /**
     * One instance for the same reason; it is posted by drops and touch releases and removed on
     * new drops, touch down, clicks and releaseAll.
     */
    private val autoDismissRunnable: Runnable by lazy {
        Runnable {
            DebugLog.d(TAG, "autoDismissRunnable")
            dismissReceptionWindowWithAnim()
        }
    }
    /**
     * Return value of onTouch. It becomes true only on the ACTION_UP of a swipe, so that up event
     * is consumed and no click fires.
     */
    private var isMoved = false
    /**
     * True when the window was opened at drag start rather than to show a preview. It changes
     * initDisplay and keeps the window open after the preview instead of auto-closing it.
     */
    private var isPopupByDrag = false
    private var shadowView: View? = null

    val maxCountOnce: Int
        get() = MAX_COUNT_ONCE

    /**
     * The shadow view is changed inside post, so the check runs after the view is attached. It is
     * made visible with a blur background only when both blur checks pass; otherwise it keeps its
     * layout visibility.
     */
    private fun addBlurIfNeed(dragRecepter: DragPermissionFrameLayout) {
        shadowView = dragRecepter.findViewById(ViewIds.reception_shadow_view)
        shadowView?.apply {
            post {
                if (BlurUtil.isBlurEnabled() && BlurUtil.isMaterialBlurSupported()) {
                    visibility = View.VISIBLE
                    BlurUtil.initBlurBackground(this)
                }
            }
        }
    }

    /**
     * Start value for a slide that begins from the current swipe offset. With width 200 and
     * translationX 50 on the right side it returns 150; the dismiss update computes 200 − value,
     * so the window moves from 50 to 200 instead of jumping.
     */
    private fun getInitMoveTransX(): Float {
        return dragReceptionWindow?.let {
            if (isLeft) -(it.measuredWidth + it.translationX) else (it.measuredWidth - it.translationX)
        } ?: 0f
    }

    /**
     * Fully hidden offset: one window width toward the screen edge, negative on the left. Returns
     * 0 when there is no window.
     */
    private fun getInitTransX(): Float {
        return dragReceptionWindow?.let {
            if (isLeft) -(it.measuredWidth.toFloat()) else it.measuredWidth.toFloat()
        } ?: 0f
    }

    /**
     * Puts the window at its hidden offset and sets up its content before a slide-in. A drag popup
     * gets the default title, icon tint and scale 1, and crossfades back from the preview if one
     * is showing. A plain preview hides the title and icon. The preview and loading views always
     * start hidden.
     */
    private fun initDisplay() {
        dragReceptionWindow?.translationX = getInitTransX()
        contentView?.visibility = View.VISIBLE
        if (isPopupByDrag) {
            contentTitle?.apply {
                setTextColor(ResourceUtil.getColorRes(ColorResources.reception_view_title_default_color))
                text = ResourceUtil.getStringRes(StringIds.transfer_dock_reception_view_popup_title)
            }
            contentIcon?.let {
                val defaultColor = ResourceUtil.getColorRes(ColorResources.reception_view_icon_default_color)
                it.background?.setTint(defaultColor)
            }
            if (previewLayout?.isVisible == true) {
                showAddIconFromPreView()
            } else {
                contentTitle?.alpha = 1f
                contentIcon?.alpha = 1f
                contentTitle?.visibility = View.VISIBLE
                contentIcon?.visibility = View.VISIBLE
            }
            dragReceptionWindow?.scaleX = 1f
            dragReceptionWindow?.scaleY = 1f
        } else {
            contentTitle?.visibility = View.GONE
            contentIcon?.visibility = View.GONE
        }
        previewLayout?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    /**
     * Returns at once when a window already exists, so views and listeners are set up only once
     * per window lifetime. The left or right layout is chosen from isLeft.
     */
    private fun initReceptionView() {
        if (dragReceptionWindow != null) return
        val layoutId =
            if (isLeft) R.layout.layout_transfer_dock_panel_left else R.layout.layout_transfer_dock_panel_right
        dragReceptionWindow =
            LayoutInflater.from(App.sContext).inflate(layoutId, null) as DragPermissionFrameLayout
        dragReceptionWindow?.apply {
            bgView = this.findViewById(ViewIds.reception_bg_view)
            previewLayout = this.findViewById(ViewIds.reception_preview)
            contentView = this.findViewById(ViewIds.reception_content_view)
            contentTitle = this.findViewById(ViewIds.title)
            contentIcon = this.findViewById(ViewIds.ic_file_dock)
            loadingView = this.findViewById(ViewIds.loading_view)
            // Registers the window as a receiver for image content. A listener that returns null
            // reports all offered content as consumed.
            this.setOnReceiveContentListener(arrayOf("image/*")) { _, _ -> null }
            shadowWidth = (contentView?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

            // Every drag event for the window arrives here. Enter and exit swap the title and play
            // the hit animation forward or back; DROP goes to processDropEvent.
            this.skipPermissionDragListener = object : DragListener {
                override fun onDragEvent(v: View?, event: DragEvent?) {
                    DebugLog.d(
                        TAG,
                        "setOnDragListener:${event?.action} ${event?.x} ${event?.y} ${event?.result}"
                    )
                    when (event?.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            VibrateUtil.vibrate(App.sContext)
                            contentTitle?.text =
                                ResourceUtil.getStringRes(StringIds.transfer_dock_reception_view_drag_hit_title)
                            playDragAndDropHitAnim(true)
                        }

                        DragEvent.ACTION_DRAG_EXITED -> {
                            contentTitle?.text =
                                ResourceUtil.getStringRes(StringIds.transfer_dock_reception_view_popup_title)
                            playDragAndDropHitAnim(false)
                        }

                        // A drag that ends without an accepted drop closes the window; after an
                        // accepted drop, closing is left to the auto-dismiss and preview paths.
                        DragEvent.ACTION_DRAG_ENDED -> {
                            DebugLog.w(TAG, "skipPermissionDragListener end,isHit:$isHit")
                            if (!isHit) {
                                runOnMainThread {
                                    dismissReceptionWindowWithAnim()
                                }
                            }
                        }

                        DragEvent.ACTION_DROP -> {
                            processDropEvent(event!!, this@apply)
                        }
                    }
                }
            }
            // A click acts only when the preview is visible, no slide is running and the gesture
            // was not a swipe. Even then it hides the window only if the global float bar flag is
            // true; otherwise the click is just absorbed.
            this.setOnClickListener {
                var needForceClose = true
                previewLayout?.apply {
                    val anim = animator
                    if (anim != null) {
                        DebugLog.d(
                            TAG,
                            "preview.isVisible ${this.isVisible} anim run ${anim.isRunning} isClickIntercept $isClickIntercept "
                        )
                        if (this.isVisible && !anim.isRunning && !isClickIntercept) {
                            if (TipsStore.getBoolean("float_bar_global_enable_status", false)) {
                                dragReceptionWindow?.removeCallbacks(autoDismissRunnable)
                                playShowOrDismissAnim(isShow = false, animate = false)
                                onWindowClickCallback?.invoke()
                            }
                            needForceClose = false
                        }
                    }
                }
                DebugLog.d(
                    TAG,
                    " needForceClose = $needForceClose dragReceptionWindow = ${dragReceptionWindow}  "
                )
                // The reception window is already released, so remove the clicked view itself
                if (needForceClose && dragReceptionWindow == null) {
                    DebugLog.d(TAG, " force close window")
                    WindowUtil.removeWindow(it)
                }
            }
            // Measuring with unspecified sizes gives measuredWidth before attachment; addWindow
            // uses it for x and the slides use it for hidden offsets.
            this.measure(0, 0)
            addBlurIfNeed(this)
        }
    }

    /**
     * Turns content into a PriviVexFile and sets thumbnailDrawable before calling the callback.
     * Kind 2 becomes a link entry with the deep-link icon, kind 0 becomes a type -1 entry with no
     * thumbnail, and the remaining kinds are parsed as a URI. For pictures and videos the callback
     * runs from the image loader's result; every other case calls it directly.
     */
    private fun parseFileInfo(
        content: String?,
        kind: Int,
        linkTitle: String?,
        callback: ((PriviVexFile?) -> Unit)?
    ) {
        // Empty content or a kind other than 0, 1 or 2 reports null to the callback.
        if (content == null || content.isEmpty() || (kind != 2 && kind != 0 && kind != 1)) {
            DebugLog.d(TAG, "parseFileInfo failed:param is error")
            callback?.invoke(null)
        }

        when {
            kind != 0 && kind != 2 -> {
                val uri = Uri.parse(content)
                val fileType = PriviVexUtil.getFileTypeByUri(uri)
                // A URI whose file type cannot be determined gets type -1.
                val type = fileType?.type ?: -1
                val fileTypeName = fileType?.fileName
                // Pictures and videos get a loaded thumbnail, other files a type icon
                if (type == 4 || type == 16) {
                    ImageLoadUtil.loadDrawable(
                        pictureWidth,
                        pictureHeight,
                        uri,
                        PriviVexUtil.isSinglePathApp(content)
                    ) { _, drawable ->
                        thumbnailDrawable = drawable ?: FileIconCache.getFileIcon(App.sContext, type)
                        callback?.invoke(fileType)
                    }
                } else {
                    thumbnailDrawable = FileIconCache.getFileIcon(App.sContext, type)
                    callback?.invoke(fileType)
                }
            }

            kind == 2 -> {
                thumbnailDrawable = ContextCompat.getDrawable(App.sContext, DrawableIds.ic_deep_link_item)
                callback?.invoke(PriviVexFile(0, content, null, linkTitle))
            }

            else -> {
                val file = PriviVexFile(-1, content)
                thumbnailDrawable = null
                callback?.invoke(file)
            }
        }
    }

    /**
     * Fades the title and icon tint toward the primary color and scales the window up to 1.1 on
     * hit, or runs the same values back on exit. The running animator is cancelled before its
     * listeners are removed, so the previous animation's cancel action still snaps it to its end
     * state first.
     */
    private fun playDragAndDropHitAnim(hit: Boolean) {
        val addAnimator = dragReceptionWindow?.let { it.getAddAnimator() }
        if (addAnimator?.isRunning == true) {
            addAnimator.cancel()
        }
        addAnimator?.removeAllUpdateListeners()
        addAnimator?.removeAllListeners()
        addAnimator?.setFloatValues(0f, 1f)
        addAnimator?.duration = ALPHA_DURATION
        addAnimator?.interpolator = f_2()
        val primaryColor = AttrColorUtil.getAttrColor(App.sContext, R.color.couiColorPrimary)
        val defaultColor =
            ResourceUtil.getColorRes(ColorResources.reception_view_title_default_color)
        val iconDefault =
            ResourceUtil.getColorRes(ColorResources.reception_view_icon_default_color)
        addAnimator?.addUpdateListener {
            // On exit the fraction runs from 1 to 0, so colors and scale return from the hit state
            // along the same curve.
            val fraction = if (hit) {
                it.animatedFraction
            } else {
                1 - it.animatedFraction
            }
            contentTitle?.setTextColor(
                ColorUtil.blendColors(
                    defaultColor,
                    primaryColor,
                    fraction
                )
            )
            contentIcon?.background?.setTint(
                ColorUtil.blendColors(
                    iconDefault,
                    primaryColor,
                    fraction
                )
            )
            val scale = 1 + fraction * (FILE_DOCK_WINDOW_SCALE - 1)
            dragReceptionWindow?.scaleX = scale
            dragReceptionWindow?.scaleY = scale
        }
        // End and cancel both snap straight to the final values for this direction, so an
        // interrupted animation never leaves a mid-blend color or scale.
        val actionCanceled: (Animator) -> Unit = {
            contentTitle?.setTextColor(if (hit) primaryColor else defaultColor)
            contentIcon?.background?.setTint(if (hit) primaryColor else iconDefault)
            dragReceptionWindow?.scaleX = if (hit) FILE_DOCK_WINDOW_SCALE else 1f
            dragReceptionWindow?.scaleY = if (hit) FILE_DOCK_WINDOW_SCALE else 1f
        }
        addAnimator?.addListener(onEnd = actionCanceled, onCancel = actionCanceled)
        addAnimator?.start()
    }

    /**
     * Captures the current scale when called and animates between it and 1. With backToNormal and
     * a captured 1.1, at animatedFraction 0.25 the fraction is 0.75 and the scale is 1 + 0.75 ×
     * 0.1 = 1.075; at the end the scale is exactly 1.
     */
    private fun playDropScaleWindowAnim(backToNormal: Boolean) {
        val addAnimator = dragReceptionWindow?.let { it.getAddAnimator() }
        if (addAnimator?.isRunning == true) {
            addAnimator.cancel()
        }
        addAnimator?.removeAllUpdateListeners()
        addAnimator?.removeAllListeners()
        addAnimator?.setFloatValues(0f, 1f)
        addAnimator?.duration = ALPHA_DURATION
        addAnimator?.interpolator = c_2()
        val scaleX = dragReceptionWindow?.scaleX ?: 1f
        addAnimator?.addUpdateListener {
            val fraction = if (backToNormal) 1 - it.animatedFraction else it.animatedFraction
            dragReceptionWindow?.scaleX = 1 + fraction * (scaleX - 1)
            dragReceptionWindow?.scaleY = 1 + fraction * (scaleX - 1)
        }
        val actionCanceled: (Animator) -> Unit = {
            dragReceptionWindow?.scaleX = if (backToNormal) 1f else FILE_DOCK_WINDOW_SCALE
            dragReceptionWindow?.scaleY = if (backToNormal) 1f else FILE_DOCK_WINDOW_SCALE
        }
        addAnimator?.addListener(onEnd = actionCanceled, onCancel = actionCanceled)
        addAnimator?.start()
    }

    /**
     * Pops the preview in from 0.9 to full scale and alpha. The title and icon fade out only if
     * the icon was visible at the start. Listeners are removed before cancelling, so the
     * interrupted animation's end action does not run. Any running crossfade back to the icon is
     * stopped too, so the two do not fight over alpha.
     */
    private fun playPictureShowAnim(endCallback: (() -> Unit)? = null) {
        val popAnim = dragReceptionWindow?.let { it.getAddAnimator() }
        popAnim?.removeAllUpdateListeners()
        popAnim?.removeAllListeners()
        if (popAnim?.isRunning == true) {
            popAnim.cancel()
        }
        preViewAnimator?.apply {
            if (this.isRunning) this.cancel()
            this.removeAllUpdateListeners()
            this.removeAllListeners()
        }
        popAnim?.setFloatValues(PICTURE_SCALE, 1f)
        popAnim?.duration = ALPHA_DURATION
        popAnim?.interpolator = f_2()
        val hasAddIcon = contentIcon?.isVisible == true
        popAnim?.addUpdateListener {
            previewLayout?.scaleX = it.animatedValue as Float
            previewLayout?.scaleY = it.animatedValue as Float
            previewLayout?.alpha = it.animatedFraction
            if (hasAddIcon) {
                contentTitle?.alpha = 1 - it.animatedFraction
                contentIcon?.alpha = 1 - it.animatedFraction
            }
        }
        val actionCanceled: (Animator) -> Unit = {
            previewLayout?.scaleX = 1f
            previewLayout?.scaleY = 1f
            previewLayout?.alpha = 1f
            if (hasAddIcon) {
                contentTitle?.visibility = View.GONE
                contentIcon?.visibility = View.GONE
            }
            endCallback?.invoke()
        }
        // Start action: shows the preview at alpha 0 and hides the loading view, so the fade
        // begins from invisible.
        val actionStart: (Animator) -> Unit = {
            previewLayout?.alpha = 0f
            previewLayout?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
        }
        popAnim?.addListener(onEnd = actionCanceled, onCancel = actionCanceled, onStart = actionStart)
        popAnim?.start()
    }

    /**
     * Slides the window in or out. A show with no window adds one first; a dismiss with no window
     * does nothing. A finished or cancelled dismiss calls releaseAll, and endCallback then gets
     * isShow. With animate false, end() jumps straight to the final value and runs the same end
     * action at once.
     */
    internal fun playShowOrDismissAnim(
        isShow: Boolean,
        animate: Boolean = true,
        endCallback: ((Boolean) -> Unit)? = null
    ) {
        var isAdd = false
        if (dragReceptionWindow == null) {
            if (!isShow) {
                return
            }
            addWindow()
            isAdd = true
        }
        if (isShow) {
            initDisplay()
        }
        animator = dragReceptionWindow?.let { it.getAddAnimator() }
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        // A freshly added window starts from its fully hidden offset; an existing one starts from
        // getInitMoveTransX so a swiped-out window continues from where it was.
        val secondValue = if (isAdd) getInitTransX() else getInitMoveTransX()
        animator?.setFloatValues(secondValue, 0f)
        animator?.duration = TRANS_DURATION
        animator?.interpolator = f_2()
        animator?.addUpdateListener {
            dragReceptionWindow?.apply {
                // Showing uses the animated value as the offset, running from hidden to 0.
                // Dismissing subtracts it from the hidden offset, so the offset runs from its
                // current value to fully hidden.
                this.translationX = if (isShow) it.animatedValue as Float else getInitTransX() - (it.animatedValue as Float)
            }
        }
        val actionCanceledAndEnd: (Animator) -> Unit = {
            dragReceptionWindow?.translationX = if (isShow) 0f else getInitTransX()
            if (!isShow) {
                releaseAll()
            }
            endCallback?.invoke(isShow)
        }
        animator?.addListener(onEnd = actionCanceledAndEnd, onCancel = actionCanceledAndEnd)
        if (animate) {
            animator?.start()
        } else {
            animator?.end()
        }
    }

    /**
     * First returns the window from the hover scale to 1. A drop over the item limit clears isHit,
     * shows a toast and closes the window. Any other drop, including one with no clip data, sets
     * isHit and schedules the loading state and the auto-dismiss. Each is removed before posting,
     * so only one of each is pending.
     */
    private fun processDropEvent(event: DragEvent, view: View) {
        playDropScaleWindowAnim(true)
        val hasItemCount = event.clipData
        if (hasItemCount != null && hasItemCount.itemCount > MAX_COUNT_ONCE) {
            isHit = false
            ToastManager.showToast(
                ResourceUtil.getQuantityText(
                    R.plurals.transfer_dock_count_restriction_toast,
                    MAX_COUNT_ONCE
                )
            )
            dismissReceptionWindowWithAnim()
        } else {
            isHit = true
            view.removeCallbacks(loadingShowRunnable)
            view.postDelayed(loadingShowRunnable, LOADING_SHOW_DELAY)
            view.removeCallbacks(autoDismissRunnable)
            view.postDelayed(autoDismissRunnable, AUTO_DISMISS_DELAY)
            onDragAndDropContentRecepted?.invoke(event)
        }
    }

    /**
     * Removes the window and the callbacks pending on it before the reference is cleared, because
     * they were posted on that view. Resets the flags and drops every view and animator, so the
     * next show inflates a fresh window.
     */
    private fun releaseAll() {
        DebugLog.w(TAG, "releaseAll ${dragReceptionWindow?.isAttachedToWindow.toString()}")
        dragReceptionWindow?.let {
            WindowUtil.removeWindow(it)
        }
        dragReceptionWindow?.removeCallbacks(loadingShowRunnable)
        dragReceptionWindow?.removeCallbacks(autoDismissRunnable)
        isHit = false
        isPopupByDrag = false
        bgView = null
        previewLayout = null
        contentView = null
        contentTitle = null
        contentIcon = null
        loadingView = null
        animator = null
        thumbnailDrawable = null
        dragReceptionWindow = null
        preViewAnimator = null
    }

    /**
     * Crossfades from the preview back to the title and icon with a new animator. It is stored in
     * preViewAnimator so playPictureShowAnim can stop it.
     */
    private fun showAddIconFromPreView(endCallback: (() -> Unit)? = null) {
        DebugLog.d(TAG, "showAddIconFromPreView")
        preViewAnimator = ValueAnimator().apply {
            setFloatValues(0f, 1f)
            duration = ALPHA_DURATION
            interpolator = f_2()
            addUpdateListener {
                previewLayout?.alpha = 1 - it.animatedValue as Float
                contentTitle?.alpha = it.animatedValue as Float
                contentIcon?.alpha = it.animatedValue as Float
            }
            val actionCanceled: (Animator) -> Unit = {
                previewLayout?.visibility = View.GONE
                contentTitle?.alpha = 1f
                contentIcon?.alpha = 1f
                contentTitle?.visibility = View.VISIBLE
                contentIcon?.visibility = View.VISIBLE
                endCallback?.invoke()
            }
            val actionStart: (Animator) -> Unit = {
                loadingView?.visibility = View.GONE
                contentTitle?.alpha = 0f
                contentIcon?.alpha = 0f
                contentTitle?.visibility = View.VISIBLE
                contentIcon?.visibility = View.VISIBLE
            }
            addListener(onEnd = actionCanceled, onCancel = actionCanceled, onStart = actionStart)
            start()
        }
    }

    /**
     * Loading state shown after a drop that has not yet produced a preview; it hides everything
     * else so only the spinner remains.
     */
    private fun showLoadingView() {
        contentTitle?.visibility = View.GONE
        contentIcon?.visibility = View.GONE
        previewLayout?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Drag-to-dismiss handling. Down resets the gesture and stops the auto-dismiss. Move follows
     * the finger toward the edge. Up either slides the window out from its current offset, or
     * snaps it back and restarts the 4 second auto-dismiss.
     */
    inner class DragReceptionTouchListener : View.OnTouchListener {
        private var startX = 0f

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            val view = dragReceptionWindow
            if (view != null && event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isMoved = false
                        isClickIntercept = false
                        moveDistance = 0f
                        startX = event.rawX
                        view.removeCallbacks(autoDismissRunnable)
                    }

                    MotionEvent.ACTION_MOVE -> touchMove(event, view)
                    MotionEvent.ACTION_UP -> {
                        if (abs(moveDistance) > movedCritical) {
                            isMoved = true
                            dismissReceptionWindowWithAnim()
                        } else {
                            isMoved = false
                            view.translationX = 0f
                            view.postDelayed(autoDismissRunnable, AUTO_DISMISS_DELAY)
                        }
                    }
                }
            }
            return isMoved
        }

        /**
         * Clamps the offset so the window only moves toward its own edge. On the right side with
         * startX 500, rawX 480 gives −20, clamped to 0; rawX 540 gives 40. The intercept check
         * runs before clamping, so a move toward the screen still blocks the click.
         */
        private fun touchMove(event: MotionEvent, view: View) {
            moveDistance = event.rawX - startX
            if (!isClickIntercept && abs(moveDistance) > movedCritical) {
                isClickIntercept = true
            }
            moveDistance = if (isLeft) {
                if (moveDistance > 0f) 0f else moveDistance
            } else {
                if (moveDistance < 0f) 0f else moveDistance
            }
            view.translationX = moveDistance
        }
    }

    /**
     * Fills the preview from the parsed file and thumbnailDrawable, then pops it in. Pictures and
     * videos go into the stack view as drawables; everything else uses an inflated file card. File
     * names over 100 characters are cut to the first 100.
     */
    internal fun showPreviewAndDismissWindow(kind: Int, file: PriviVexFile, fileCount: Int) {
        previewLayout?.apply {
            val imageView = findViewById<View>(ViewIds.img_view) as? PriviVexStackView
            val addNum = findViewById<View>(ViewIds.add_num) as? TextView
            val fileType = file.type
            val lengthMax = 100
            val fileNameForShow = file.fileName
            val length = if (fileNameForShow.isNullOrEmpty()) {
                0
            } else {
                fileNameForShow.length
            }
            val contentString: String? = if (length > lengthMax) {
                file.fileName?.substring(0, lengthMax)
            } else {
                file.fileName
            }
            val tempThumbnail = thumbnailDrawable
            DebugLog.d(
                TAG,
                "showPreviewAndDismissWindow, fileType=$fileType" +
                        ", contentString=${contentString}" +
                        ", contentString.length=$length" +
                        ", thumbnailDrawable= $tempThumbnail" +
                        " isPopupByDrag=$isPopupByDrag"
            )

            if (fileType == 4 || fileType == 16) {
                // If no thumbnail loaded, an empty ShapeDrawable at preview size holds the slot so
                // the stack still lays out.
                if (thumbnailDrawable == null) {
                    val pictureDrawable = ShapeDrawable()
                    thumbnailDrawable = pictureDrawable.apply {
                        intrinsicWidth = pictureWidth
                        intrinsicHeight = pictureHeight
                    }
                }
                val tempDrawable = thumbnailDrawable
                if (tempDrawable != null) {
                    imageView?.setTopStackingShowDrawable(tempDrawable, fileCount)
                }
            } else {
                val inflater = LayoutInflater.from(App.sContext)
                val layout = inflater.inflate(R.layout.layout_reception_preview_file, null)
                val fileIconView = layout.findViewById<View>(ViewIds.file_icon) as? ImageView
                val fileNameView = layout.findViewById<View>(ViewIds.file_name) as? TextView
                val fullScreenTextView = layout.findViewById<View>(ViewIds.fullScreen_text) as? TextView
                // Plain text (kind 0) with non-empty content shows only the text full-size; every
                // other case shows the icon and the name.
                if (kind == 0 && !contentString.isNullOrEmpty()) {
                    fileIconView?.visibility = View.GONE
                    fileNameView?.visibility = View.GONE
                    fullScreenTextView?.visibility = View.VISIBLE
                    fullScreenTextView?.text = contentString
                } else {
                    // For type 64 the icon is read in a background task and set through a post on
                    // the card; other types set it directly.
                    if (fileType == 64) {
                        runInBackground {
                            val icon = thumbnailDrawable
                            layout.post { fileIconView?.setImageDrawable(icon) }
                        }
                    } else {
                        fileIconView?.setImageDrawable(thumbnailDrawable)
                    }
                    // A link's image URL, if present, loads over the icon, with the deep-link icon
                    // as placeholder and on error.
                    val imgUrl = if (kind == 2) file.linkImgUrl else null
                    imgUrl?.let {
                        ImageLoadUtil.load(
                            fileIconView!!,
                            linkUri = it,
                            placeholderResId = DrawableIds.ic_deep_link_item,
                            errorResId = DrawableIds.ic_deep_link_item
                        )
                    }
                    fileNameView?.text = contentString
                    fileIconView?.visibility = View.VISIBLE
                    fileNameView?.visibility = View.VISIBLE
                    fullScreenTextView?.visibility = View.GONE
                }
                imageView?.setTopStackingShowView(layout, fileCount)
            }
            // The count badge appears only when more than one file came in together.
            if (fileCount > 1) {
                addNum?.visibility = View.VISIBLE
                addNum?.text = "$fileCount"
            } else {
                addNum?.visibility = View.GONE
            }

            // A drag-opened window stays open, closing later through the auto-dismiss posted at
            // drop time. Otherwise the window closes 1.5 s after the preview finishes appearing.
            if (isPopupByDrag) {
                playPictureShowAnim()
            } else {
                playPictureShowAnim {
                    postToMainHandler(THUMBNAIL_SHOW_DURATION) {
                        dismissReceptionWindowWithAnim()
                    }
                }
            }
        }
    }

    /**
     * Reads the float bar's side and position, making sure the window exists, and adds it at that
     * side's edge. Hover mode uses the center position ratio in place of the stored bar position.
     * On the right, x is the display width minus the measured width; y is posY minus shadowWidth,
     * so posY 800 with a 24 margin gives 776.
     */
    fun addWindow() {
        DebugLog.d(TAG, "addWindow")
        val position = FloatBarUtil.getFloatBarIsLeft()
        isLeft = ResourceUtil.isLeftAligned(position)
        posY = FloatBarUtil.getCompatibleFloatBarPosition(
            if (!ResourceUtil.isHoverMode(true)) FloatBarUtil.getFloatBarPosition()
            else FloatBarUtil.centerPositionRatio
        )
        initReceptionView()
        dragReceptionWindow?.let {
            val x = if (isLeft) {
                0
            } else {
                WindowUtil.getDisplaySize().first - it.measuredWidth
            }
            it.setOnTouchListener(DragReceptionTouchListener())
            WindowUtil.addView2(it, x, posY - shadowWidth, sideLayoutParams)
        }
    }

    /**
     * Slides the window out unless there is no window. With checkIsHit, an accepted drop keeps it
     * open. dismissDirect removes it at once without animation. isDropActN hides the content
     * before the slide. The pending auto-dismiss is cancelled later, by releaseAll at the end of
     * the slide.
     */
    fun dismissReceptionWindowWithAnim(
        checkIsHit: Boolean = false,
        isDropActN: Boolean = false,
        dismissDirect: Boolean = false
    ) {
        val view = dragReceptionWindow
        if (view == null) {
            DebugLog.w(TAG, "dismissReceptionWindow return case is null")
            return
        }
        if (checkIsHit && isHit) {
            DebugLog.w(TAG, "dismissReceptionWindow return case isDropping wait")
            return
        }
        if (dismissDirect) {
            DebugLog.w(TAG, "dismissReceptionWindow immediately")
            playShowOrDismissAnim(false, animate = false)
            return
        }
        view.removeCallbacks(loadingShowRunnable)
        if (isDropActN) {
            contentView?.visibility = View.GONE
        }
        playShowOrDismissAnim(false, endCallback = { })
    }

    /**
     * True from addWindow until releaseAll, which includes the whole slide-out.
     */
    fun isReceptionWindowShowing(): Boolean {
        return dragReceptionWindow != null
    }

    /**
     * Points a tip at the float bar using the side and posY from the last addWindow: x sits at the
     * screen edge on that side, and y at the vertical middle of the bar.
     */
    fun showBarTipsForPriviVex() {
        val authModeFloatBarWidth = WindowUtil.getDisplaySize().first
        val x = if (isLeft) 0 else authModeFloatBarWidth
        val y = posY + (FloatBarUtil.compatibleFloatBarHeight / 2)
        val sContext = App.sContext
        TipsUtil.showTips(
            sContext,
            !isLeft,
            x,
            y,
            ResourceUtil.getStringRes(StringIds.transfer_dock_reception_view_tip)
        ) { }
    }

    /**
     * Either opens the empty window at drag start, or shows a preview of content. With popupByDrag
     * it resets the hit state, cancels pending loading and auto-dismiss, and slides in. Otherwise
     * empty content is ignored and the content is parsed before anything is shown.
     */
    fun showReceptionWindow(
        popupByDrag: Boolean = false,
        content: String? = null,
        kind: Int = 0,
        fileCount: Int = 1,
        from: String? = null,
        linkTitle: String? = null
    ) {
        if (popupByDrag) {
            isHit = false
            isPopupByDrag = true
            dragReceptionWindow?.removeCallbacks(loadingShowRunnable)
            dragReceptionWindow?.removeCallbacks(autoDismissRunnable)
            playShowOrDismissAnim(true)
            runSafely { }
        } else {
            if (content.isNullOrEmpty()) {
                return
            } else {
                // The drag-popup mode holds only while its window is still attached, so a flag
                // left from a window that was removed is not used.
                isPopupByDrag = isPopupByDrag && dragReceptionWindow?.isAttachedToWindow == true
            }
            // Without a drag popup, the window slides in and the preview is built when the slide
            // ends. With one, the window is already up, so the pending loading state is cancelled
            // and the preview is built at once.
            parseFileInfo(content, kind, linkTitle) {
                if (it != null) {
                    if (!isPopupByDrag) {
                        playShowOrDismissAnim(true, endCallback = { _ ->
                            showPreviewAndDismissWindow(kind, it, fileCount)
                        })
                        runSafely { }
                    } else {
                        dragReceptionWindow?.removeCallbacks(loadingShowRunnable)
                        showPreviewAndDismissWindow(kind, it, fileCount)
                    }
                    // The statistics label follows the parsed type: −1 reports "txt", 0 reports
                    // "link", and any other type reports the extension of the file name.
                    when (it.type) {
                        -1 -> {
                            StatisticsHelper.onPriviVexDragInData(isPopupByDrag, from, "txt")
                        }

                        0 -> {
                            StatisticsHelper.onPriviVexDragInData(isPopupByDrag, from, "link")
                        }

                        else -> {
                            StatisticsHelper.onPriviVexDragInData(isPopupByDrag, from, MimeTypeHelper.getExtension(it.fileName))
                        }
                    }
                    DebugLog.d(TAG, "showReceptionWindow info = ${it}")
                } else {
                    DebugLog.d(TAG, "showReceptionWindow parse file info is null")
                    // Content that could not be parsed closes any window already shown.
                    dismissReceptionWindowWithAnim()
                }
            }
        }
    }
}

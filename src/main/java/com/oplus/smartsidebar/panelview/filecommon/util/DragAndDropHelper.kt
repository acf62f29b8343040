/*
 * Drives drag and drop for the side panel's file lists: it starts a system drag carrying file URIs
 * or text, decides when a drag that began in this app is handed to the panel's callbacks, and
 * animates the drag shadow and the faded source views. startDragAndDrop builds the ClipData,
 * creates the FileDragShadowBuilder and records the source and selected views in this object's
 * shared state. Listeners installed by setOnDragListener or setupDragListener then feed every
 * DragEvent through handleDragEvent, which reads and updates dragState. ACTION_DRAG_ENDED resets
 * all shared state, so only one drag is tracked at a time.
 */
package com.oplus.smartsidebar.panelview.filecommon.util

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipDescription
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.PersistableBundle
import android.view.DragEvent
import android.view.View
import andes.oplus.transmitFileKit.pojo.LinkInfo
import app.model2.MediaItem as RecentFileBean
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.animation.f_2
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferDeepLinkData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferFileData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferTextData
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import app.panelview.model.FileViewData
import app.panelview.model.ViewData
import shadow.FileDragShadowBuilder
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.sqrt

object DragAndDropHelper {

    /**
     * Log tag for every DebugLog call in this object.
     */
    private const val TAG = "DragAndDropUtil"
    /**
     * Null until startDragAndDrop creates it, and null again after ACTION_DRAG_ENDED; while it is
     * null the `?.` checks in handleDragEvent fail, so only drags handled externally reach the
     * callbacks.
     */
    private var dragState: DragState? = null
    /**
     * Weak references, so a drag does not keep recycled list items alive; their alpha follows the
     * source view's fade and is reset to 1 when the drag ends.
     */
    private val selectedViews = mutableListOf<WeakReference<View>>()
    /**
     * The view that started the drag; playDragViewAnimation fades it and ACTION_DRAG_ENDED
     * restores its alpha.
     */
    private var dragSourceView: WeakReference<View>? = null
    /**
     * Written by startDragAndDrop: "multi" for several files, the first file's extension for one
     * file, null for transfer items; any other first item leaves the earlier value in place.
     */
    var dragType: String? = ""
    /**
     * Held from startDragAndDrop until ACTION_DRAG_ENDED; the shadow animations read and write its
     * points, scale and size.
     */
    private var shadowBuilder: FileDragShadowBuilder? = null

    /**
     * Per-drag flags; handleDragEvent moves a drag from "not yet taken over" to "dragging" once
     * the finger has moved far enough or left touchRect.
     */
    class DragState {
        // 是否已交给 startDragCallBack 处理拖拽
        var dragging: Boolean = false
        // 手指移动距离是否超过 minDistance
        var moved: Boolean = false
        /**
         * Index of the dragged item, given to onDropIndexCallBack when the drop turns out to be a
         * tap with no real drag; -1 means none.
         */
        var dragIndex: Int = -1
        // 触摸点对齐动画是否正在执行
        var animating: Boolean = false
    }

    /**
     * 给 targetView 设置拖拽监听，处理拖拽过程中的各个事件
     */
    @JvmStatic
    fun setOnDragListener(
        targetView: View,
        startDragCallBack: () -> Unit,
        endDragCallBack: (Boolean) -> Unit,
        onDropIndexCallBack: ((Int) -> Unit)? = null,
        onDragMoveCallBack: ((View, DragEvent) -> Unit)? = null,
        rectProvider: (() -> Rect)? = null,
        shouldCancelDragging: (() -> Boolean)? = null,
        onDropCallBack: (() -> Unit)? = null,
        isDragHandledExternally: (() -> Boolean)? = { false },
    ) {
        // Created once per listener and reused by every event it gets: startPoint keeps the
        // ACTION_DRAG_STARTED position, and dragPoint keeps the latest location.
        val startPoint = PointF()
        val dragPoint = PointF()
        // Every event goes to handleDragEvent; the listener's return value is the one the platform
        // uses to decide whether the view keeps getting events or accepts the drop.
        targetView.setOnDragListener { v, event ->
            handleDragEvent(
                targetView, rectProvider, isDragHandledExternally,
                startDragCallBack, startPoint,
                onDragMoveCallBack, shouldCancelDragging, dragPoint,
                onDropCallBack, onDropIndexCallBack, endDragCallBack,
                v, event
            )
        }
    }

    /**
     * The panel's drag listener: a drag's start stops the list's scroll (enterEditCallback) before
     * startDragCallback. A drag that the panel's main list started by a long click
     * (isTriggerByLongClickEvent) is already under way when it reaches the panel: it starts at
     * once, every move goes to dragLocationCallback, and the panel takes its drop only within the
     * bounds that detectBoundCallback reports. Other drags (files of the recent list or the
     * transfer dock) follow setOnDragListener's rules.
     */
    @JvmStatic
    fun setupDragListener(
        targetView: View,
        startDragCallback: (View, DragEvent) -> Unit,
        endDragCallback: (View, DragEvent) -> Unit,
        enterEditCallback: () -> Unit,
        dragLocationCallback: (View, DragEvent) -> Unit,
        detectBoundCallback: (DragEvent) -> Boolean,
        dragDropCallback: ((View, DragEvent) -> Unit)? = null,
        isTriggerByLongClickEvent: () -> Boolean = { false },
    ) {
        // These are shared across all events of this listener, in the same way as in
        // setOnDragListener.
        val startPoint = PointF()
        val dragPoint = PointF()
        // No rectProvider, cancel check or drop-index callback is passed, so a drag not started by
        // a long click is taken over as soon as it moves past minDistance.
        targetView.setOnDragListener { v, event ->
            val handled = handleDragEvent(
                targetView, null, isTriggerByLongClickEvent,
                {
                    // The list's scroll has to stop before the start callback runs, so the two
                    // calls stay in this order.
                    enterEditCallback()
                    startDragCallback(v, event)
                }, startPoint,
                dragLocationCallback, null, dragPoint,
                dragDropCallback?.let { { it(v, event) } }, null, { endDragCallback(v, event) },
                v, event
            )
            // For a long-click drag, the drop's result comes from detectBoundCallback instead of
            // handleDragEvent's true, so a drop outside the reported bounds is refused.
            if (handled && event.action == DragEvent.ACTION_DROP && isTriggerByLongClickEvent()) {
                detectBoundCallback(event)
            } else {
                handled
            }
        }
    }

    /**
     * Shared by both public listener setups; it returns true to keep receiving events, and for
     * ACTION_DROP it returns whether the drop is accepted.
     */
    private fun handleDragEvent(
        targetView: View,
        rectProvider: (() -> Rect)?,
        isDragHandledExternally: (() -> Boolean)?,
        startDragCallBack: () -> Unit,
        startPoint: PointF,
        onDragMoveCallBack: ((View, DragEvent) -> Unit)?,
        shouldCancelDragging: (() -> Boolean)?,
        dragPoint: PointF,
        onDropCallBack: (() -> Unit)?,
        onDropIndexCallBack: ((Int) -> Unit)?,
        endDragCallBack: (Boolean) -> Unit,
        v: View,
        event: DragEvent
    ): Boolean {
        // A listener reacts only to events for its own view.
        if (v != targetView) return false
        // 非拖拽事件，或者是外部事件，或者 View 不可见时忽略
        if (event.localState == null
            || targetView.visibility != View.VISIBLE
            || !targetView.isAttachedToWindow
        ) {
            // Returning false here, including on ACTION_DRAG_STARTED, makes the platform send this
            // view no more events for that drag. The platform gives a null localState for drags
            // from other apps.
            return false
        }

        val action = event.action
        // Read once per event; when it is null, a drag is taken over as soon as it moves, with no
        // area check.
        val touchRect = rectProvider?.invoke()
        DebugLog.d(
            TAG,
            "setOnDragListener:${v.hashCode()} $action ${event.x} ${event.y} ${event.result} ${touchRect}"
                    + " ${dragState?.dragging}"
        )

        when (action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                // Runs on every accepted start; it does nothing when no source view was recorded,
                // because there is then no animator.
                playDragViewAnimation()
                if (isDragHandledExternally?.invoke() == true) {
                    startDragCallBack.invoke()
                } else {
                    // Kept as the origin for the minDistance test in ACTION_DRAG_LOCATION.
                    startPoint.set(event.x, event.y)
                }
            }
            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_EXITED -> {
                if (isDragHandledExternally?.invoke() == true) {
                    onDragMoveCallBack?.invoke(v, event)
                } else {
                    if (dragState?.dragging == true) {
                        onDragMoveCallBack?.invoke(v, event)
                        if (shouldCancelDragging?.invoke() == true) {
                            // Once cancelled, the next location event goes through the take-over
                            // checks below again.
                            dragState?.dragging = false
                        }
                    }
                }
            }
            DragEvent.ACTION_DRAG_LOCATION -> {
                if (isDragHandledExternally?.invoke() == true) {
                    onDragMoveCallBack?.invoke(v, event)
                } else {
                    // 处理拖动过程中的事件
                    if (dragState?.dragging == true) {
                        onDragMoveCallBack?.invoke(v, event)
                        if (shouldCancelDragging?.invoke() == true) {
                            dragState?.dragging = false
                        }
                    }
                    // This runs after the block above, so a drag cancelled by shouldCancelDragging
                    // on this same event is checked again here at once.
                    if (dragState?.dragging == false) {
                        dragPoint.set(event.x, event.y)
                        if(dragState?.moved == false) {
                            // Worked only while moved is false, so it latches: if minDistance were
                            // 10, a start of (100,100) and a point of (106,108) give exactly 10,
                            // which is not greater, so moved stays false until the distance goes
                            // past 10.
                            dragState?.moved = distance(startPoint, dragPoint) > minDistance
                        }
                        val cancelTrans = shouldCancelDragging?.invoke() == true || dragState?.dragging == false
                        // With a touch area, the drag is handed over only once the finger is
                        // outside it, for example dragging a file out of its own list.
                        if (touchRect != null && cancelTrans && !touchRect.contains(event.x.toInt(), event.y.toInt())) {
                            dragState?.dragging = true
                            startDragCallBack.invoke()
                        } else if (dragState?.moved == true) {
                            // The shadow's touch point is animated to the finger even when a touch
                            // area holds back the hand-over.
                            moveTouchPointAlignFinger()
                            if (touchRect == null) {
                                dragState?.dragging = true
                                startDragCallBack.invoke()
                            }
                        }
                    }
                }
            }
            DragEvent.ACTION_DROP -> {
                DebugLog.d(TAG, "ACTION_DROP ${dragState?.moved} ${dragState?.dragging}")
                // Called before the external check, so it fires for every drop that reaches this
                // view.
                onDropCallBack?.invoke()
                if (isDragHandledExternally?.invoke() == true) {
                    return true
                }
                // Plays the shadow's return animation, which restores alpha, scale and size to 1.
                updateDropShadowView()
                if (dragState?.dragging == false
                    && dragState?.moved == false
                    && onDropIndexCallBack != null
                ) {
                    // A drop that never moved and was never handed over is treated as a tap on
                    // dragIndex.
                    onDropIndexCallBack.invoke(dragState?.dragIndex ?: -1)
                }

                // A drop is accepted only if the panel took over the drag; a false return makes
                // the drag's result false.
                return dragState?.dragging == true
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                if (isDragHandledExternally?.invoke() == true) {
                    // Receives event.result, that is, whether some target accepted the drop.
                    endDragCallBack.invoke(event.result)
                } else if (dragState?.dragging == true) {
                    endDragCallBack.invoke(event.result)
                }
                // The alphas are restored before the references are cleared below; in the other
                // order, views faded during the drag would stay faded.
                shadowBuilder?.view?.alpha = 1f
                dragSourceView?.get()?.alpha = 1f
                selectedViews.forEach { it.get()?.alpha = 1f }
                selectedViews.clear()
                dragSourceView = null
                dragState = null
                shadowBuilder = null
            }
        }
        return true
    }

    @JvmStatic
    fun startDragAndDrop(
        view: View,
        dataList: List<ViewData>,
        point: PointF,
        dragIndex: Int,
        dragScale: Float = -1f,
        selectViews: ArrayList<WeakReference<View>> = ArrayList()
    ) {
        // An empty list starts no drag and leaves earlier state untouched.
        if (dataList.isEmpty()) {
            DebugLog.d(TAG, "startDragAndDrop dataList.isEmpty return")
            return
        }
        // More than 99 items shows a toast with the limit and starts no drag.
        if (dataList.size > 99) {
            ToastManager.showToast(
                String.format(
                    App.sContext.getString(R.string.file_bag_drag_select_count_limit),
                    99
                )
            )
            return
        }
        DebugLog.d(TAG, "startDragAndDrop start")
        val clipItems = ArrayList<ClipData.Item>()
        val mimeTypes = ArrayList<String>()
        var hasTransferData = false
        dataList.forEach { data ->
            when (data) {
                is TransferTextData -> {
                    // fileContent is JSON; when it parses with isAll true, the whole text comes
                    // from the JSON, otherwise it is read from localPath.
                    val tempTransferInfo: TransferContentInfo? = data.fileInfo.fileContent?.let {
                        it.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
                    }
                    val content = if (tempTransferInfo != null && tempTransferInfo.isAll == true) {
                        tempTransferInfo.content
                    } else {
                        data.fileInfo.localPath?.let {
                            CalvoVoFileUtil.getInstance().getTextFromFile(it)
                        }
                    }

                    clipItems.add(
                        ClipData.Item(content)
                    )
                    // The MIME type is added even when the text could not be read, so every text
                    // item has an entry in mimeTypes.
                    mimeTypes.add(data.fileInfo.mimeType ?: "")
                    hasTransferData = true
                }

                is TransferDeepLinkData -> {
                    // A link without a title becomes only the link; with a title it becomes
                    // "title\nlink". When linkSource does not parse, no item is added, yet the
                    // drag is still marked as carrying transfer data.
                    val linkInfo = data.fileInfo.linkSource?.fromJson<LinkInfo>(LinkInfo::class.java)
                    if (linkInfo != null) {
                        var content = ""
                        if (linkInfo.title != null) {
                            content = linkInfo.title + "\n" + linkInfo.link
                            clipItems.add(ClipData.Item(content))
                        } else {
                            content = linkInfo.link
                            clipItems.add(ClipData.Item(content))
                        }
                        mimeTypes.add(data.fileInfo.mimeType ?: "")
                    }
                    hasTransferData = true
                }

                is TransferFileData -> {
                    // This return leaves startDragAndDrop itself, because forEach is inline: one
                    // transfer file with a blank URI cancels the whole drag, including items
                    // already collected.
                    if (data.fileInfo.mediaStoreUri.isNullOrBlank()) {
                        DebugLog.e(TAG, "startDragAndDrop transferFile failed case uri is null")
                        return
                    }
                    val contentUri = Uri.parse(data.fileInfo.mediaStoreUri)
                    contentUri?.let {
                        // 给微信、QQ授予该 uri 的访问权限
                        UriPermissionUtil.grantToPackages(it, "com.tencent.mm", "com.tencent.mobileqq")
                        clipItems.add(ClipData.Item(it))
                        mimeTypes.add(data.fileInfo.mimeType ?: "")
                    }
                    hasTransferData = true
                }

                is FileViewData -> {
                    // The bean's own URI is used first, with a URI built from its absolute path as
                    // the fallback; if both are null the file is skipped.
                    val uri = (data.fileBean as RecentFileBean).uri ?: UriHelper.getFileUri(data.fileBean.absolutePath)
                    uri?.let {
                        clipItems.add(ClipData.Item(it))
                        mimeTypes.add(data.fileBean.mimeType ?: "")
                    }
                }
            }
        }

        // Every item could be skipped; buildClipData needs at least one item.
        if (clipItems.isEmpty()) {
            DebugLog.d(TAG, "startDragAndDrop clipItems isEmpty, return")
            return
        }

        // Only the first item's type decides dragType, even when the list mixes types.
        when (dataList[0]) {
            is FileViewData -> {
                if (dataList.size > 1) dragType = "multi"
                else dragType = MimeTypeHelper.getExtension((dataList[0] as FileViewData).name)
            }

            is TransferData -> {
                dragType = null
            }
        }
        // dataList.size is passed on to the shadow builder together with the selected views.
        shadowBuilder = FileDragShadowBuilder(view, point, dataList.size, dragScale, selectViews)

        DebugLog.d(TAG, "mimetypes: $mimeTypes")
        // Records the sending package in the description's extras, which drop targets can read.
        val clipDesc = ClipDescription("", mimeTypes.toTypedArray()).apply {
            extras = PersistableBundle().apply {
                putString("from_package", App.sContext.packageName)
            }
        }
        // Transfer items, or a panel not opened from the launcher, mark the drag so that it is not
        // received by the sidebar's own file transfer.
        if (hasTransferData || !FileBagController.launchedFromLauncher) {
            clipDesc.extras.putBoolean("disable_sidebar_file_transfer_receive", true)
        }
        val clipData = buildClipData(clipDesc, clipItems)

        // The view is passed as localState; it is the non-null value that handleDragEvent requires
        // before it handles any event of this drag.
        view.startDragAndDrop(
            clipData, shadowBuilder, view, 771
        )
        // The drag index is stored here, and ACTION_DROP reads it back for a tap.
        dragState = DragState().apply {
            this.dragIndex = dragIndex
        }
        selectedViews.clear()
        // The old selection is replaced, not merged.
        selectedViews.addAll(selectViews)
        dragSourceView = WeakReference(view)
        DebugLog.d(TAG, "startDragAndDrop end")
    }

    @JvmStatic
    fun buildClipData(
        description: ClipDescription, clipItems: ArrayList<ClipData.Item>
    ): ClipData {
        // ClipData needs its first item in the constructor and the rest are appended in order; an
        // empty list throws on clipItems[0].
        val clipData = ClipData(description, clipItems[0])
        for (i in 1 until clipItems.size) {
            clipData.addItem(clipItems[i])
        }
        return clipData
    }

    /**
     * Read once from resources when this object is first used; only this object can change it.
     */
    var horizontalGap = App.sContext.resources.getDimension(R.dimen.file_bag_drag_trans_gap_horizontal)
        private set
    private var verticalGap = App.sContext.resources.getDimension(R.dimen.file_bag_drag_trans_gap_vertical)
    /**
     * Threshold, in pixels, that a finger must move from the drag start before the drag counts as
     * moved.
     */
    var minDistance = App.sContext.resources.getDimension(R.dimen.file_bag_drag_min_distance)

    @JvmStatic
    fun distance(first: PointF, second: PointF): Float {
        // Euclidean distance, for example from (0,0) to (3,4) it is 5.
        return sqrt((second.x - first.x).pow(2) + (second.y - first.y).pow(2))
    }

    @JvmStatic
    fun getFileBagDragTransX(paneLocX: Int, width: Int): Float {
        val mDisplayW = WindowUtil.getDisplaySize().first
        // When the panel was launched on the left half of the display, the translation pushes it
        // off to the left; otherwise it goes to the right edge.
        val alignLeft = FileBagController.launchX < mDisplayW / 2
        val translationX =
            if (alignLeft) -(paneLocX + width - horizontalGap)
            else mDisplayW - horizontalGap - paneLocX
        DebugLog.d(TAG, "getFileBagDragTransX:$alignLeft paneLocX:$paneLocX")
        return translationX
    }

    @JvmStatic
    fun getFileBagDragTransY(paneLocY: Int): Float {
        val mDisplayH = WindowUtil.getDisplaySize().second
        // For example, a display height of 2400, a gap of 30 and paneLocY 600 give 1770.
        val translationY = (mDisplayH - verticalGap - paneLocY)
        DebugLog.d(TAG, "getFileBagDragTransY:$translationY panelY:$paneLocY")
        return translationY
    }

    /**
     * 将拖拽阴影的触摸点以动画移动到手指所在位置
     */
    @JvmStatic
    fun moveTouchPointAlignFinger() {
        val dragShadowBuilder = shadowBuilder ?: return
        // The animating flag prevents a restart on every location event while a run is in
        // progress.
        if (dragState?.animating == true) return
        val startPoint = PointF()
        val endPoint = PointF()
        startPoint.set(dragShadowBuilder.touchPoint)
        endPoint.set(dragShadowBuilder.dragPoint)
        // Nothing to animate when the builder's start point already equals its drag point.
        if (dragShadowBuilder.startPoint == endPoint) return
        val initialSize = dragShadowBuilder.initialSize
        dragState?.animating = true
        val animator = dragShadowBuilder.view.getAddAnimator()
        animator?.setFloatValues(0f, 1f)
        // Any earlier run is cancelled and its listeners removed, so only this run's listeners
        // stay on the animator.
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.addUpdateListener {
            updateTouchPointAnimation(
                startPoint, endPoint, dragShadowBuilder, initialSize, 0.85f, it
            )
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                // Clearing the flag on both cancel and end lets the next location event start a
                // new alignment.
                dragState?.animating = false
                animator?.removeAllUpdateListeners()
                animator?.removeAllListeners()
            }

            override fun onAnimationEnd(animation: Animator) {
                dragState?.animating = false
                animator?.removeAllUpdateListeners()
                animator?.removeAllListeners()
            }
        })
        animator?.duration = 350L
        animator?.interpolator = f_2()
        animator?.start()
    }

    private fun updateTouchPointAnimation(
        startPoint: PointF, endPoint: PointF, dragShadowBuilder: FileDragShadowBuilder,
        initialSize: Float, endSize: Float, it: ValueAnimator
    ) {
        val animatedFraction = it.animatedFraction
        // A linear step by fraction: from (0,0) to (40,20) at 0.5 gives (20,10), and the size from
        // 1 toward 0.85 is then 0.925.
        val translateX = startPoint.x + (endPoint.x - startPoint.x) * animatedFraction
        val translateY = startPoint.y + (endPoint.y - startPoint.y) * animatedFraction
        dragShadowBuilder.dragPoint = PointF(translateX, translateY)
        dragShadowBuilder.size = initialSize + (endSize - initialSize) * animatedFraction
        // updateDragShadow has to be called after each change, otherwise the drawn shadow keeps
        // its old point and size.
        dragShadowBuilder.view.updateDragShadow(dragShadowBuilder)
    }

    /**
     * 拖拽开始时缩放阴影，并将源 View 及选中的 View 变为半透明
     */
    @JvmStatic
    fun playDragViewAnimation() {
        val dragShadowBuilder = shadowBuilder
        // The target scale is the builder's scale, or 1 when there is no builder.
        val endScale = dragShadowBuilder?.scale ?: 1f
        val view = dragSourceView?.get()
        // With no recorded source view the animator is null, and the whole animation is skipped.
        val update = view?.getAddAnimator()
        update?.setFloatValues(0f, 1f)
        update?.cancel()
        update?.removeAllUpdateListeners()
        update?.removeAllListeners()
        update?.addUpdateListener {
            // Over 350 ms, scale goes from 1 to endScale and alpha from 1 to 0.35.
            updateDragViewAnimation(1f, endScale, view, 1f, 0.35f, it)
        }
        update?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The end values are set explicitly so that the last animation frame's rounding
                // does not remain.
                shadowBuilder?.scale = endScale
                view?.updateDragShadow(shadowBuilder)
                view?.alpha = 0.35f
                selectedViews.forEach {
                    it.get()?.alpha = 0.35f
                }
            }
        })
        update?.duration = 350L
        update?.interpolator = f_2()
        update?.start()
    }

    private fun updateDragViewAnimation(
        initialScale: Float, endScale: Float, view: View?,
        initialAlpha: Float, endAlpha: Float, it: ValueAnimator
    ) {
        val animatedFraction = it.animatedFraction
        val nextScale = initialScale + (endScale - initialScale) * animatedFraction
        shadowBuilder?.let {
            it.scale = nextScale
        }
        // Called only from the listener on the source view's animator, so view is non-null here.
        view!!.updateDragShadow(shadowBuilder)
        val nextAlpha = initialAlpha + (endAlpha - initialAlpha) * animatedFraction
        view.alpha = nextAlpha
        selectedViews.forEach {
            it.get()?.alpha = nextAlpha
        }
    }

    /**
     * 松手时将阴影恢复到初始位置、透明度、缩放和大小
     */
    @JvmStatic
    fun updateDropShadowView() {
        val dragShadowBuilder = shadowBuilder
        if (dragShadowBuilder == null) {
            return
        }
        val startPoint = PointF()
        val endPoint = PointF()
        startPoint.set(dragShadowBuilder.startPoint)
        endPoint.set(dragShadowBuilder.touchPoint)
        val initialScale = dragShadowBuilder.initialScale
        // The starting alpha is the shadow view's current alpha, so the fade back to 1 continues
        // from wherever the drag left it.
        val initialAlpha = dragShadowBuilder.view.alpha
        val initialSize = dragShadowBuilder.initialSize
        val animator = dragShadowBuilder.view.getAddAnimator()
        animator?.setFloatValues(0f, 1f)
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.addUpdateListener {
            updateDropShadowAnimation(
                startPoint, endPoint, dragShadowBuilder, initialAlpha, 1f,
                initialScale, 1f, initialSize, 1f, it
            )
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The final values are set to exactly 1 at the end, whatever the last frame
                // computed.
                dragShadowBuilder.view.alpha = 1f
                selectedViews.forEach {
                    it.get()?.alpha = 1f
                }
                dragShadowBuilder.scale = 1f
                dragShadowBuilder.size = 1f
                dragShadowBuilder.view.updateDragShadow(dragShadowBuilder)
                animator?.removeAllUpdateListeners()
                animator?.removeAllListeners()
            }
        })
        animator?.duration = 120L
        animator?.interpolator = f_2()
        animator?.start()
    }

    private fun updateDropShadowAnimation(
        startPoint: PointF, endPoint: PointF, dragShadowBuilder: FileDragShadowBuilder,
        initialAlpha: Float, endAlpha: Float, initialScale: Float, endScale: Float,
        initialSize: Float, endSize: Float, it: ValueAnimator
    ) {
        val animatedFraction = it.animatedFraction
        val translateX = startPoint.x + (endPoint.x - startPoint.x) * animatedFraction
        val translateY = startPoint.y + (endPoint.y - startPoint.y) * animatedFraction
        dragShadowBuilder.dragPoint = PointF(translateX, translateY)
        val alpha = initialAlpha + (endAlpha - initialAlpha) * animatedFraction
        // Written to the shadow view only while it is not yet fully opaque; the selected views get
        // every frame's value.
        if (dragShadowBuilder.view.alpha != 1f) dragShadowBuilder.view.alpha = alpha
        selectedViews.forEach {
            it.get()?.alpha = alpha
        }
        dragShadowBuilder.scale = initialScale + (endScale - initialScale) * animatedFraction
        dragShadowBuilder.size = initialSize + (endSize - initialSize) * animatedFraction
        // The shadow is redrawn on every frame so that the position, scale and size changes show.
        dragShadowBuilder.view.updateDragShadow(dragShadowBuilder)
    }
}

/*
 * Binds one RecyclerView row of a grid panel and picks its behaviour from the ViewType fixed at
 * construction: user apps, the app folder, add and edit buttons, a two-slot recent row, a
 * recent-file entry, scene rows and a scene title. Each bind method returns at once unless the
 * holder's viewType matches, so the adapter can call several of them without checking. Display
 * switches arrive as a list of Booleans read by index. Clicks, long clicks and loading timeouts go
 * out through the public lambda fields. Touches record the tool type and play press animations,
 * and onClick drops repeat clicks before dispatching on viewType.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.utils.DeviceStateHelper
import com.oplus.smartsidebar.utils.ThreadUtil
import ab.PressAnimator
import com.oplus.smartsidebar.utils.runDelayed
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.smartsidebar.R
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AppFolderView
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomButton
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneCommonUtil
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import j4.PressFeedbackUtils
import kotlin.math.abs

/**
 * Listeners are attached to the holder itself, so onClick, onLongClick and onTouch branch on
 * viewType and, for the recent row, on the id of the view that fired.
 */
class UserViewHolder(itemView: View, val viewType: ViewType) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener,
    View.OnLongClickListener, View.OnTouchListener {

    /**
     * Found in init only for USER_APP rows and null for every other type, which the ?. calls
     * throughout rely on.
     */
    private var mUserImg: CombinedImageView? = null
    private var mUserTxt: TextView? = null
    /**
     * Set in init only for APP_FOLDER rows; null otherwise.
     */
    var mAppFolderImage: AppFolderView? = null
    var mAppFolderLabel: TextView? = null
    /**
     * Looked up again on each bindRecentData call and null before the first one. The R.id.img_icon
     * tag on each image holds the EntryBean it currently shows.
     */
    var mRecentImage1: CombinedImageView? = null
    var mRecentImage2: CombinedImageView? = null
    private var mRecentLabel1: TextView? = null
    private var mRecentLabel2: TextView? = null
    private var mRecentDivider: View? = null
    private var mRecentAboveMargin: View? = null
    /**
     * Starts at 0, which equals MotionEvent.TOOL_TYPE_UNKNOWN, so a click that no ACTION_DOWN in
     * onTouch preceded reports that value.
     */
    private var mClickType: Int = 0
    private var mLottieView: EffectiveAnimationView? = null
    /**
     * Set by onItemMoved and consumed by the next bindUserData, which then skips exactly one bind.
     */
    private var mMoveItemFlag = false
    /**
     * Time of the last accepted click in ms; starting at 0 lets the very first click through.
     */
    private var lastClickTime: Long = 0
    /**
     * Empty placeholders so removeCallbacks has a target even before bindSceneLoadingData creates
     * the real runnables.
     */
    private var mMinLoadingRunnable: Runnable = Runnable { }
    private var mMaxLoadingRunnable: Runnable = Runnable { }
    /**
     * Callbacks supplied by the owner; each defaults to a no-op, so an unset one simply drops the
     * event.
     */
    var onLoadingReachMinTime: () -> Unit = {}
    var onLoadingReachMaxTime: () -> Unit = {}
    var onItemClick: (Int, Int) -> Unit = { _, _ -> }
    var onItemLongClick: (RecyclerView.ViewHolder) -> Unit = {}
    var onRecentItemClick: (Int) -> Unit = {}
    var onRecentItemLongClick: (View, Int) -> Unit = { _, _ -> }
    var onEditButtonClick: () -> Unit = {}
    var onAllAppClick: () -> Unit = {}
    var onSceneAskClick: () -> Unit = {}
    var onSceneItemClick: (ViewType, Int) -> Unit = { _, _ -> }
    var onRecentFileClick: (View) -> Unit = {}

    companion object {
        const val TAG = "UserDataViewHolder"
        /**
         * Timer delays in ms: the min callback fires 1 s and the max callback 3 s after
         * bindSceneLoadingData.
         */
        private const val SCENE_LOADING_MIN_TIME: Long = 1000
        private const val SCENE_LOADING_MAX_TIME: Long = 3000
        /**
         * Index of the recent-file switch in settingValue; index 1 is the recent-data switch and
         * index 2 the app-label switch, so the list needs at least four entries wherever
         * showRecentFile runs.
         */
        private const val FILE_BAG_INDEX = 3
    }

    /**
     * USER_APP rows get their listeners in bindUserData, while APP_FOLDER and ADD_BUTTON rows get
     * click and touch listeners once here because their bind methods never set them.
     */
    init {
        if (viewType == ViewType.USER_APP) {
            mUserImg = itemView.findViewById(R.id.img_icon)
            mUserTxt = itemView.findViewById(R.id.text_label)
        }
        if (viewType == ViewType.APP_FOLDER) {
            mAppFolderImage = itemView.findViewById<AppFolderView?>(R.id.image_app)
            mAppFolderLabel = itemView.findViewById<TextView?>(R.id.text_label)
        }
        if (viewType == ViewType.APP_FOLDER || viewType == ViewType.ADD_BUTTON) {
            itemView.setOnClickListener(this)
            itemView.setOnTouchListener(this)
        }
    }

    /**
     * Replaces any touch listener on the view with one that toggles pressed feedback. It returns
     * false so the view still performs its click. A null view gets no listener because the call is
     * made with ?.
     */
    private fun initPressFeedback(view: View?) {
        val pressFeedbackUtils = PressFeedbackUtils(view, 0)
        view?.setOnTouchListener { _, event: MotionEvent? ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressFeedbackUtils.setPressed(true)
                }
                // CANCEL is treated like UP so the pressed state is cleared even when the gesture
                // does not end in a normal release.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> {
                    pressFeedbackUtils.setPressed(false)
                }
            }
            false
        }
    }

    /**
     * Chooses the folder image's bottom margin. The with-label margin applies when labels are on,
     * in draw mode, or when appFolderData holds any USER_APP entry; otherwise the no-label margin
     * applies. The params are edited in place but reassigned, which requests a new layout, only
     * when the margin changed. Its one caller passes needDraw = false.
     */
    private fun setAppFolderImageMargin(
        view: ImageView?,
        settingValue: ArrayList<Boolean>,
        needDraw: Boolean,
        appFolderData: List<AppLabelData>,
    ) {
        val marginTopNoLabel =
            App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_recent_divider_margin_top)
        val marginTopWithLabel =
            App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_item_image_label_margin)
        var needReset = false
        val layoutParams = view?.layoutParams as? LinearLayout.LayoutParams

        val recentApp = appFolderData.filter { it.viewType == ViewType.USER_APP }
        // Example: labels off, needDraw false and a list with one USER_APP entry still takes the
        // with-label branch.
        if (showAppLabel(settingValue) || needDraw || recentApp.isNotEmpty()) {
            if (layoutParams?.bottomMargin == marginTopWithLabel) {
                needReset = false
            } else {
                layoutParams?.bottomMargin = marginTopWithLabel
                needReset = true
            }
        } else {
            if (layoutParams?.bottomMargin == marginTopNoLabel) {
                needReset = false
            } else {
                layoutParams?.bottomMargin = marginTopNoLabel
                needReset = true
            }
        }
        if (needReset && view != null) {
            view.layoutParams = layoutParams
        }
    }

    /**
     * Each of these readers throws IndexOutOfBoundsException if settingValue is shorter than the
     * index it reads.
     */
    private fun showAppLabel(settingValue: ArrayList<Boolean>): Boolean {
        return settingValue[2]
    }

    private fun showRecentData(settingValue: ArrayList<Boolean>): Boolean {
        return settingValue[1]
    }

    private fun showRecentFile(settingValue: ArrayList<Boolean>): Boolean {
        return settingValue[FILE_BAG_INDEX]
    }

    /**
     * 添加按钮
     */
    fun bindAddViewData(userData: AppLabelData?, settingValue: ArrayList<Boolean>) {
        DebugLog.d(TAG, "bindAddViewData ${userData?.viewType}")
        // A null userData returns early and leaves the previous image in place.
        if (viewType != ViewType.ADD_BUTTON || userData == null) {
            return
        }
        val addImage = itemView.findViewById<ImageView>(R.id.image_add)
        val defaultMarginBottomWithoutLabel = App.sContext.resources.getDimensionPixelSize(
            R.dimen.user_panel_add_item_margin_bottom_without_label
        )
        val defaultMarginBottomWithLabel = App.sContext.resources.getDimensionPixelSize(
            R.dimen.user_panel_add_item_margin_bottom_with_label
        )
        // The add image must carry GridLayoutManager.LayoutParams, or this cast throws
        // ClassCastException.
        val layoutParams = addImage.layoutParams as GridLayoutManager.LayoutParams
        if (!showAppLabel(settingValue)) {
            layoutParams.bottomMargin = defaultMarginBottomWithoutLabel
        } else {
            layoutParams.bottomMargin = defaultMarginBottomWithLabel
        }
        addImage.layoutParams = layoutParams

        val size = App.sContext.resources.getDimensionPixelSize(R.dimen.coloros_ep_entry_icon_width)
        // The bitmap is requested square, at the entry-icon width, and set when the callback runs.
        ImageDataHandleImpl.getImageBitmap(userData, size, size) { _, _, bitmap ->
            addImage.setImageBitmap(bitmap)
        }
    }

    /**
     * 应用文件夹
     */
    fun bindAppFolderData(
        appFolderData: List<AppLabelData>,
        settingValue: ArrayList<Boolean>,
        needDraw: Boolean,
    ) {
        DebugLog.d(TAG, "bindAppFolderData... $needDraw  viewType=$viewType ")
        if (viewType != ViewType.APP_FOLDER) {
            return
        }

        // needDraw false is the normal state: the row is enabled, the folder background and label
        // colour are restored, and the label follows the app-label switch.
        if (!needDraw) {
            itemView.isEnabled = true
            mAppFolderImage?.setBackground(DataCache.getAllIconBgCache())
            mAppFolderLabel?.setTextColor(
                DeviceStateHelper.instance.getColor(
                    R.color.label_text_color
                )
            )
            if (showAppLabel(settingValue)) {
                mAppFolderLabel?.visibility = View.VISIBLE
                mAppFolderLabel?.apply {
                    val layoutParams = this.layoutParams
                    // A null cached label height gives the label zero height.
                    layoutParams.height = DataCache.getAppLabelHeight() ?: 0
                    this.layoutParams = layoutParams
                }
            } else {
                mAppFolderLabel?.visibility = View.GONE
            }
            DebugLog.d(TAG, "bindAppFolderData... " + appFolderData.size)

            // The folder image is built asynchronously from the whole list, and the callback hands
            // the result to setLastShowBitmap.
            ImageDataHandleImpl.setAppFolderBitmap(appFolderData) { appFolder ->
                DebugLog.d(TAG, "setAppFolderBitmap...")
                mAppFolderImage.apply { this?.setLastShowBitmap(appFolder) }
            }
            setAppFolderImageMargin(
                mAppFolderImage as ImageView?,
                settingValue,
                needDraw,
                appFolderData
            )
        } else {
            // In draw mode the row is disabled so it takes no clicks, and disable() is called on
            // the folder image. With the app-label switch off, the label is forced visible at the
            // cached height. With it on, the label's visibility stays as the last bind left it.
            itemView.isEnabled = false
            mAppFolderImage?.disable()
            if (!showAppLabel(settingValue)) {
                mAppFolderLabel?.visibility = View.VISIBLE
                mAppFolderLabel?.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height = DataCache.getAppLabelHeight() ?: 0
                    this.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * 编辑
     */
    fun bindEditButtonData(settingValue: ArrayList<Boolean>) {
        if (viewType != ViewType.EDIT_BUTTON) {
            return
        }
        // The listener sits on the inner CustomButton, so a click reaches onClick as EDIT_BUTTON
        // and calls onEditButtonClick.
        val editBtn = itemView.findViewById<CustomButton>(R.id.edit_btn)
        editBtn.setOnClickListener(this)
        editBtn.setText(R.string.coloros_ep_edit_button_edit)

        val deviceStateHelper = DeviceStateHelper.instance
        val marginTopWithLabel =
            deviceStateHelper.getDimensionPixelSize(R.dimen.edit_button_margin_top_with_label)
        val marginTopWithoutLabel =
            deviceStateHelper.getDimensionPixelSize(R.dimen.edit_button_margin_top_without_label)
        // The top margin depends only on the app-label switch, and the button's parent must use
        // FrameLayout.LayoutParams.
        val layoutParams = editBtn.layoutParams as FrameLayout.LayoutParams
        if (showAppLabel(settingValue)) {
            layoutParams.topMargin = marginTopWithLabel
        } else {
            layoutParams.topMargin = marginTopWithoutLabel
        }
        editBtn.layoutParams = layoutParams
    }

    /**
     * 最近操作两个按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindRecentData(recentData: List<AppLabelData>, settingValue: ArrayList<Boolean>) {

        DebugLog.d(
            TAG,
            "bindRecentData viewType=$viewType size=${recentData.size} show=${
                showRecentData(
                    settingValue,
                )
            }",
        )
        if (viewType != ViewType.RECENT_APP) {
            return
        }

        // Views are looked up and listeners reattached on every call, because init does not handle
        // this viewType.
        mRecentImage1 = itemView.findViewById<CombinedImageView>(R.id.recent_data_1)
        mRecentImage2 = itemView.findViewById<CombinedImageView>(R.id.recent_data_2)
        mRecentLabel1 = itemView.findViewById<TextView>(R.id.recent_label_1)
        mRecentLabel2 = itemView.findViewById<TextView>(R.id.recent_label_2)
        mRecentDivider = itemView.findViewById<View>(R.id.recent_divider)
        mRecentAboveMargin = itemView.findViewById<View>(R.id.recent_above_margin)
        mRecentImage1?.setOnTouchListener(this)
        mRecentImage1?.setOnClickListener(this)
        mRecentImage1?.setOnLongClickListener(this)
        mRecentImage2?.setOnTouchListener(this)
        mRecentImage2?.setOnClickListener(this)
        mRecentImage2?.setOnLongClickListener(this)

        // Both slots show only when the recent switch is on and exactly two entries are given. For
        // example, one or three entries fall to the else branch, which hides both images and
        // labels.
        if (showRecentData(settingValue) && recentData.size == 2) {
            itemView.visibility = VISIBLE
            itemView.alpha = 1f
            mRecentImage1?.visibility = VISIBLE
            mRecentImage2?.visibility = VISIBLE
            mRecentDivider?.visibility = VISIBLE
            mRecentAboveMargin?.visibility = VISIBLE
            // The gap above the row uses the small size when the recent-file entry is also on,
            // otherwise the big size.
            if (showRecentFile(settingValue)) {
                mRecentAboveMargin?.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height =
                        DeviceStateHelper.instance.getDimensionPixelSize(R.dimen.user_panel_recent_data_margin_top_small)
                    this.layoutParams = layoutParams
                }
            } else {
                mRecentAboveMargin?.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height =
                        DeviceStateHelper.instance.getDimensionPixelSize(R.dimen.user_panel_recent_data_margin_top_big)
                    this.layoutParams = layoutParams
                }
            }
            if (showAppLabel(settingValue)) {
                mRecentLabel1?.visibility = VISIBLE
                mRecentLabel2?.visibility = VISIBLE
                mRecentDivider?.apply {
                    // The divider's parent must be a RelativeLayout for this cast.
                    val lp = layoutParams as RelativeLayout.LayoutParams
                    lp.topMargin = DeviceStateHelper.instance.getDimensionPixelSize(
                        R.dimen.user_panel_recent_divider_margin_top
                    )
                    layoutParams = lp
                }
            } else {
                mRecentLabel1?.visibility = GONE
                mRecentLabel2?.visibility = GONE
                mRecentDivider?.apply {
                    val lp = layoutParams as RelativeLayout.LayoutParams
                    lp.topMargin = DeviceStateHelper.instance.getDimensionPixelSize(
                        R.dimen.user_panel_recent_divider_margin_top_no_label
                    )
                    layoutParams = lp
                }
            }

            val iconSize: Int =
                DeviceStateHelper.instance.getDimensionPixelSize(R.dimen.coloros_ep_entry_icon_width)
            val iconHeight: Int =
                DeviceStateHelper.instance.getDimensionPixelSize(R.dimen.coloros_ep_entry_icon_height)

            // The icon is reloaded only when its alias differs from the EntryBean stored in the
            // tag, so rebinding the same two entries leaves the images untouched. clearRecentTag
            // empties the tags to force a reload.
            val lastEntryBean1 = mRecentImage1?.getTag(R.id.img_icon) as? EntryBean
            val newEntryBean1 = recentData[0].entryBean
            if (lastEntryBean1 == null || lastEntryBean1.getAlias() != newEntryBean1?.getAlias()) {
                // The placeholder alias and the new tag are set before the async load, so the
                // callback below can tell whether the slot still wants this entry.
                mRecentImage1?.setImageDrawableAlias(DeviceStateHelper.instance.getDrawableAlias())
                mRecentImage1?.setTag(R.id.img_icon, newEntryBean1)
                mRecentImage1?.setContentDescription(newEntryBean1?.getLabel())
                mRecentLabel1?.text = newEntryBean1?.getLabel() ?: ""
                ImageDataHandleImpl.getImageBitmap(
                    recentData[0],
                    iconSize,
                    iconHeight,
                ) { alias, _, bitmap ->
                    runDelayed {
                        // The bitmap is applied only if the tag's alias still equals the alias
                        // that was loaded. If the slot was rebound to another entry in the
                        // meantime, the late result is dropped.
                        val entryBean = mRecentImage1?.getTag(R.id.img_icon) as? EntryBean
                        if (entryBean?.getAlias() == alias) {
                            mRecentImage1?.setImageBitmap(bitmap)
                        }
                    }
                }
            }
            // Same steps as the first slot, applied to recentData[1].
            val lastEntryBean2 = mRecentImage2?.getTag(R.id.img_icon) as? EntryBean
            val newEntryBean2 = recentData[1].entryBean
            if (lastEntryBean2 == null || lastEntryBean2.getAlias() != newEntryBean2?.getAlias()) {
                mRecentImage2?.setImageDrawableAlias(DeviceStateHelper.instance.getDrawableAlias())
                mRecentImage2?.setTag(R.id.img_icon, newEntryBean2)
                mRecentImage2?.setContentDescription(newEntryBean2?.getLabel())
                mRecentLabel2?.text = newEntryBean2?.getLabel() ?: ""
                ImageDataHandleImpl.getImageBitmap(
                    recentData[1],
                    iconSize,
                    iconHeight,
                ) { alias, _, bitmap ->
                    runDelayed {
                        val entryBean = mRecentImage2?.getTag(R.id.img_icon) as? EntryBean
                        if (entryBean?.getAlias() == alias) {
                            mRecentImage2?.setImageBitmap(bitmap)
                        }
                    }
                }
            }
        } else {
            // Without recent data the row keeps only the divider and top gap, and only when the
            // recent-file switch is on. That gap's height comes from getDimension and is truncated
            // to an int.
            mRecentImage1?.visibility = GONE
            mRecentImage2?.visibility = GONE
            mRecentLabel1?.visibility = GONE
            mRecentLabel2?.visibility = GONE
            if (showRecentFile(settingValue)) {
                mRecentDivider?.visibility = VISIBLE
                mRecentAboveMargin?.visibility = View.VISIBLE
                val recentAboveMarginHeight = App.sContext.resources.getDimension(
                    R.dimen.user_panel_recent_data_margin_top_no_recent_data
                )
                mRecentAboveMargin?.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height = recentAboveMarginHeight.toInt()
                    this.layoutParams = layoutParams
                }
            } else {
                mRecentDivider?.visibility = GONE
                mRecentAboveMargin?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the recent-file entry. Its divider is hidden when the recent-data switch is on and
     * shown when it is off.
     */
    fun bindRecentFileEnterItem(settingValue: ArrayList<Boolean>) {
        if (viewType != ViewType.RECENT_FILE) {
            return
        }
        DebugLog.d(TAG, "bindRecentFileItem")
        itemView.visibility = VISIBLE
        itemView.alpha = 1f
        // initPressFeedback puts its own touch listener on the inner item; onTouch is not attached
        // to this row.
        val itemV: View = itemView.findViewById<View>(R.id.file_bag_item)
        itemV.setOnClickListener(this)
        initPressFeedback(itemV)
        val divider: View = itemView.findViewById<View>(R.id.file_bag_divider)
        if (showRecentData(settingValue)) {
            divider.visibility = GONE
        } else {
            divider.visibility = VISIBLE
        }
    }

    fun bindSceneAskData() {
        if (viewType != ViewType.SCENE_ASK) {
            return
        }
        itemView.visibility = VISIBLE
        itemView.alpha = 1f
        // Uses its own lambda rather than the holder, so this row skips onClick and its 500 ms
        // debounce.
        itemView.setOnClickListener { onSceneAskClick() }
    }

    fun bindSceneData(sceneData: SceneLabelData?) {
        DebugLog.d(TAG, "bindSceneData... sceneData ${sceneData?.text}")
        // A null sceneData leaves the row as it was last bound.
        if (viewType != ViewType.SCENE_ITEM || sceneData == null) {
            return
        }
        itemView.visibility = VISIBLE
        itemView.alpha = 1f
        val textView = itemView.findViewById<TextView>(R.id.txt)
        val img = itemView.findViewById<ImageView>(R.id.img)
        val wh = DeviceStateHelper.instance.getDimensionPixelSize(R.dimen.scene_item_icon_size)
        itemView.setOnClickListener(this)
        textView?.text = sceneData.text
        // The click listener and text are already set, so without an image view the row still
        // works as clickable text.
        if (img == null) {
            return
        }
        // 网络拉取bitmap
        ImageDataHandleImpl.getImageFromNetForScene(sceneData, wh, wh) { bitmap ->
            img.setImageBitmap(bitmap)
        }
    }

    /**
     * All four views route to onClick, which treats the doubt icon apart from the rest. Icon and
     * text reflect GT mode as read at bind time; toggling it in onClick does not redraw them.
     */
    fun bindSceneGtData() {
        if (viewType != ViewType.SCENE_ITEM_GT) {
            return
        }
        val textView = itemView.findViewById<TextView>(R.id.txt)
        val img = itemView.findViewById<ImageView>(R.id.img)
        val doubt = itemView.findViewById<ImageView>(R.id.doubt)
        itemView.setOnClickListener(this)
        doubt?.setOnClickListener(this)
        img?.setOnClickListener(this)
        textView?.setOnClickListener(this)
        if (GtUtil.isGTModeOn(itemView.context)) {
            img?.setImageResource(R.drawable.ic_gt_mode_on)
            textView?.setText(R.string.coloros_ep_gt_mode_open)
        } else {
            img?.setImageResource(R.drawable.ic_gt_mode_off)
            textView?.setText(R.string.coloros_ep_gt_mode_close)
        }
    }

    fun bindSceneLoadingData() {
        if (viewType != ViewType.SCENE_LOADING) {
            return
        }
        mLottieView = itemView.findViewById(R.id.scene_loading_view)
        mLottieView?.setAnimation("scene_guide.json")
        mLottieView?.repeatCount = ValueAnimator.INFINITE
        mLottieView?.setRepeatMode(ValueAnimator.RESTART)
        // Old runnables are removed before new ones replace the fields. removeCallbacks matches by
        // instance, so once the fields change, earlier posts could no longer be cancelled and
        // would fire late.
        val handler = ThreadUtil.mainHandler
        handler.removeCallbacks(mMinLoadingRunnable)
        handler.removeCallbacks(mMaxLoadingRunnable)
        mMinLoadingRunnable = Runnable {
            onLoadingReachMinTime()
        }
        // Clears both timers before reporting, so nothing posted by this binding runs afterwards.
        mMaxLoadingRunnable = Runnable {
            handler.removeCallbacks(mMinLoadingRunnable)
            handler.removeCallbacks(mMaxLoadingRunnable)
            onLoadingReachMaxTime()
        }
        // 添加等待时长判断
        handler.postDelayed(mMinLoadingRunnable, SCENE_LOADING_MIN_TIME)
        handler.postDelayed(mMaxLoadingRunnable, SCENE_LOADING_MAX_TIME)
        // The animation repeats without end until stopSceneLoading cancels it.
        mLottieView?.playAnimation()
    }

    /**
     * A size of 0 sets the title row to GONE.
     */
    fun bindSceneTitle(sceneDataSize: Int) {
        if (viewType != ViewType.SCENE_TITLE) {
            return
        }
        DebugLog.d(TAG, "setScenePanelLayoutParams...sceneDataSize $sceneDataSize")
        // 绑定时将view的透明度和缩放恢复原状
        resetSceneTitleState()
        if (sceneDataSize > 0) {
            itemView.visibility = VISIBLE
            val sceneTitle = itemView as? TextView

            // With no title available, the row stays in the layout as an empty INVISIBLE view
            // whose height is the no-title top-margin dimension.
            if (!SceneCommonUtil.sceneTitleAvailable()) {
                sceneTitle?.let { text ->
                    val layoutParams = text.layoutParams as GridLayoutManager.LayoutParams
                    layoutParams.height = DeviceStateHelper.instance.getDimensionPixelSize(
                        R.dimen.user_panel_scene_no_title_margin_top,
                    )
                    text.layoutParams = layoutParams
                }

                sceneTitle?.text = ""
                sceneTitle?.visibility = INVISIBLE
                return
            }

            sceneTitle?.text = SceneCommonUtil.getSceneTitle()
            val deviceStateHelper = DeviceStateHelper.instance
            val isPad = deviceStateHelper.isLargeScreen()

            // On large screens the top margin becomes padding and is added to the row height. For
            // example, a measured height of 60, margin 20 and padding 8 give a top padding of 28
            // and a row height of 80.
            if (isPad) {
                sceneTitle?.gravity = Gravity.CENTER_HORIZONTAL

                val titleMarginTop =
                    deviceStateHelper.getDimensionPixelSize(R.dimen.user_panel_scene_title_margin_top)
                val titlePaddingTop =
                    deviceStateHelper.getDimensionPixelSize(R.dimen.user_panel_scene_title_padding_top)

                sceneTitle?.setPadding(
                    0,
                    titleMarginTop + titlePaddingTop,
                    0,
                    0,
                )

                val titleViewHeight = MainPanelSizeHelper.measureSceneTitleHeight(
                    SceneCommonUtil.getSceneTitle(),
                )
                sceneTitle?.let { text ->
                    val layoutParams = text.layoutParams as GridLayoutManager.LayoutParams
                    layoutParams.height = titleViewHeight + titleMarginTop
                    text.layoutParams = layoutParams
                }
            } else {
                // Otherwise the title is centred, any earlier padding is cleared and the height
                // equals the measured title height.
                sceneTitle?.gravity = Gravity.CENTER
                sceneTitle?.setPadding(0, 0, 0, 0)
                val titleViewHeight = MainPanelSizeHelper.measureSceneTitleHeight(
                    SceneCommonUtil.getSceneTitle(),
                )
                sceneTitle?.let { text ->
                    val layoutParams = text.layoutParams as GridLayoutManager.LayoutParams
                    layoutParams.height = titleViewHeight
                    text.layoutParams = layoutParams
                }
            }
        } else {
            itemView.visibility = GONE
        }
    }

    fun bindUserData(userData: AppLabelData?, settingValue: ArrayList<Boolean>, needDraw: Boolean) {
        DebugLog.i(TAG, "bindUserData...userData " + userData?.text + " $mMoveItemFlag")
        // A bind right after onItemMoved is skipped once, leaving the row as it is. The flag is
        // cleared even when this holder is not USER_APP.
        if (mMoveItemFlag) {
            mMoveItemFlag = false
            return
        }
        if (viewType != ViewType.USER_APP || userData == null) {
            return
        }
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
        itemView.setOnTouchListener(this)
        mUserTxt?.text = userData.text
        mUserTxt?.setTextColor(DeviceStateHelper.instance.getColor(R.color.label_text_color))
        // Shimmer is switched off and its callback dropped so a recycled view does not keep an
        // earlier shimmer state.
        mUserImg?.apply {
            mEnableShimmer = false
            mShimmerEndCallback = null
            setContentDescription(userData.text)
            setImageDrawableAlias(DeviceStateHelper.instance.getDrawableAlias())
            mDrawEditType = 2
            // The edit overlay alpha jumps to its end value here without animating;
            // notifyStateChange animates later changes.
            mEditDrawableAlpha = if (needDraw) 1f else 0f
            isDrawClone = userData.isDrawClonedIcon()

            // Requested at the image view's own mImageWidth and mImageHeight.
            ImageDataHandleImpl.getImageBitmap(
                userData,
                mImageWidth,
                mImageHeight,
            ) { _, _, bitmap ->
                setImageBitmap(bitmap)
            }
        }
        // The label shows when the app-label switch is on or in draw mode.
        if (showAppLabel(settingValue) || needDraw) {
            mUserTxt?.apply {
                visibility = VISIBLE
                val layoutParams = this.layoutParams
                layoutParams.height = DataCache.getAppLabelHeight() ?: 0
                this.layoutParams = layoutParams
                // 显示更新提示红点
                val entryBean = userData.entryBean
                // The update dot appears only for entries of type 0 that CalvoVoUtils flags. The
                // else branch clears any dot a recycled holder still had.
                if (entryBean != null && entryBean.type == 0 &&
                    CalvoVoUtils.isToolDesignUpdateDotRemind(userData.entryBean)
                ) {
                    val drawable: Drawable? = App.sContext.getDrawable(R.drawable.new_update_point)
                    var offset = (DataCache.getAppLabelHeight() ?: 0) / 4

                    // 获取系统默认的offset 偏移了的像素点
                    var defaultOffset = (DataCache.getAppLabelHeight() ?: 0) -
                        lineHeight * 2

                    // With label height 100 and lineHeight 30, offset is 100/4 = 25 and the
                    // default is 100 - 60 = 40, giving 25 - 40 = -15. The bounds then run from 15
                    // to intrinsicHeight + 15, moving the dot down 15 px. A label exactly two
                    // lines tall, such as 80 with lineHeight 40, gives 20 - 0 = 20 and lifts the
                    // dot 20 px.
                    defaultOffset = offset - defaultOffset

                    drawable?.setBounds(
                        0,
                        -defaultOffset,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight - defaultOffset,
                    )
                    // setCompoundDrawables uses the bounds set above rather than the drawable's
                    // intrinsic ones.
                    setCompoundDrawables(drawable, null, null, null)
                } else {
                    setCompoundDrawables(null, null, null, null)
                }
            }
        } else {
            mUserTxt?.visibility = GONE
        }
    }

    /**
     * Clearing the tags makes the next bindRecentData reload both icons even when the aliases are
     * unchanged.
     */
    fun clearRecentTag() {
        if (viewType != ViewType.RECENT_APP) {
            return
        }
        mRecentImage1?.setTag(R.id.img_icon, null)
        mRecentImage2?.setTag(R.id.img_icon, null)
    }

    /**
     * Fades the edit overlay on USER_APP rows toward 1 in edit mode or 0 outside it, then sets
     * label visibility.
     */
    fun notifyStateChange(editMode: Boolean, needDraw: Boolean) {
        if (viewType != ViewType.USER_APP) {
            return
        }
        mUserImg?.apply {
            // Listeners are removed before cancel so the previous run's end and cancel handlers do
            // not fire and snap the alpha while the new run starts.
            val animator = PressAnimator.createEnterAnimator(this)!!
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            if (editMode) {
                mDrawEditType = 2
            }
            if (editMode) {
                // Starting from the current alpha lets a reversed toggle continue from where the
                // last run stopped, for example from 0.4 up to 1 rather than jumping first.
                animator.setFloatValues(mEditDrawableAlpha, 1f)
            } else {
                animator.setFloatValues(mEditDrawableAlpha, 0f)
            }
            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                mEditDrawableAlpha = value
                invalidate()
            }
            // Runs on both end and cancel so the alpha always settles at exactly 1 or 0.
            val doLast: (Animator) -> Unit = {
                mEditDrawableAlpha = if (editMode) 1f else 0f
                invalidate()
            }
            animator.addListener(onEnd = doLast, onCancel = doLast)
            animator.duration = 400
            animator.interpolator = UserPanelView.ENTER_EDIT_INTERPOLATOR
            animator.start()
        }

        // The app-label switch is not consulted here: the label is visible whenever editMode or
        // needDraw is true and GONE only when both are false.
        if (editMode && !needDraw) {
            mUserTxt?.visibility = VISIBLE
        } else if (needDraw) {
            mUserTxt?.visibility = VISIBLE
        } else {
            mUserTxt?.visibility = GONE
        }
    }

    override fun onClick(view: View?) {
        if (view == null) {
            DebugLog.d("UserDataViewHolder", "view is null return")
            return
        }
        // One debounce covers every view wired to this holder. A click within 500 ms of the last
        // accepted one is dropped and does not move lastClickTime. For example, after a click
        // accepted at 1000, one at 1300 is dropped and one at 1600 is accepted, since 600 > 500.
        val curTime = System.currentTimeMillis()
        val interval = abs(curTime - lastClickTime)
        if (interval > 500) {
            lastClickTime = curTime
        } else {
            DebugLog.d("SingleClickListener", "duplicate click...")
            return
        }
        when (viewType) {
            ViewType.USER_APP -> {
                // mClickType is the tool type recorded at the last ACTION_DOWN in onTouch.
                // adapterPosition is NO_POSITION (-1) when the holder is no longer bound
                // to an adapter position.
                onItemClick(adapterPosition, mClickType)
                // Clearing the label's compound drawable removes the update dot once the item is
                // clicked.
                val label = view.findViewById<View>(R.id.text_label)
                (label as? TextView)?.setCompoundDrawables(null, null, null, null)
            }
            ViewType.RECENT_APP -> {
                // The slot is chosen by view id; any other id on a recent row does nothing.
                if (view.id == R.id.recent_data_1) {
                    onRecentItemClick(0)
                }
                if (view.id == R.id.recent_data_2) {
                    onRecentItemClick(1)
                }
            }
            // Add and edit rows both call onEditButtonClick.
            ViewType.ADD_BUTTON, ViewType.EDIT_BUTTON -> {
                onEditButtonClick()
            }
            ViewType.APP_FOLDER -> {
                onAllAppClick()
            }
            ViewType.SCENE_ITEM -> {
                onSceneItemClick(viewType, adapterPosition)
            }
            ViewType.SCENE_ITEM_GT -> {
                when (view.id) {
                    // The doubt icon reports the click and sends the GT video state. Any other
                    // view of the GT row reports the click and sets GT mode to the opposite of its
                    // current value.
                    R.id.doubt -> {
                        onSceneItemClick(viewType, adapterPosition)
                        view.context.run { GtUtil.sendGtmodeVideoState(this) }
                    }
                    else -> {
                        onSceneItemClick(viewType, adapterPosition)
                        val enable: Boolean = !GtUtil.isGTModeOn(view.context)
                        GtUtil.switchGtMode(view.context, enable)
                    }
                }
            }
            ViewType.RECENT_FILE -> {
                onRecentFileClick(view)
            }
            else -> {
                DebugLog.d("UserDataViewHolder", "unknown add onclick type")
            }
        }
    }

    /**
     * Marks the holder so the next bindUserData returns without rebinding.
     */
    fun onItemMoved() {
        mMoveItemFlag = true
    }

    /**
     * Always returns true, which consumes the long press so no click follows it. USER_APP passes
     * the holder itself, and recent rows pass the pressed view and its slot.
     */
    override fun onLongClick(view: View?): Boolean {
        if (viewType == ViewType.USER_APP) {
            onItemLongClick(this)
        }
        if (viewType == ViewType.RECENT_APP && view != null) {
            if (view.id == R.id.recent_data_1) {
                onRecentItemLongClick(view, 0)
            } else if (view.id == R.id.recent_data_2) {
                onRecentItemLongClick(view, 1)
            }
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Recent rows animate the touched icon, and every other type animates the whole row.
        val viewAim = if (viewType == ViewType.RECENT_APP) {
            v
        } else {
            itemView
        }
        var consumeFlag = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                PressAnimator.pressDown(viewAim).start()
                val pointerCount = event.pointerCount
                // Records the tool type of the first stylus pointer if there is one, otherwise of
                // the last pointer. A single finger gives TOOL_TYPE_FINGER.
                for (i in 0 until pointerCount) {
                    val toolType = event.getToolType(i)
                    if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                        mClickType = toolType
                        return consumeFlag
                    }
                    mClickType = toolType
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                PressAnimator.pressUp(viewAim).start()
            }
        }
        // Always false, so the view's own click and long-click handling still run after the press
        // animation.
        return consumeFlag
    }

    /**
     * Cancels both loading timers but leaves the animation running; stopSceneLoading handles the
     * animation.
     */
    fun removeLoadingRunnable() {
        if (viewType != ViewType.SCENE_LOADING) {
            return
        }
        val handler = ThreadUtil.mainHandler
        handler.removeCallbacks(mMinLoadingRunnable)
        handler.removeCallbacks(mMaxLoadingRunnable)
    }

    /**
     * Puts alpha and scale back to 1 so a reused title row starts at full size and opacity.
     */
    fun resetSceneTitleState() {
        if (viewType != ViewType.SCENE_TITLE) {
            return
        }
        itemView.alpha = 1f
        itemView.scaleX = 1f
        itemView.scaleY = 1f
    }

    /**
     * Affects only USER_APP rows; other types have no mUserTxt and ignore the call.
     */
    fun setTextAlpha(alpha: Float) {
        mUserTxt?.alpha = alpha
    }

    /**
     * Does nothing until bindSceneLoadingData has set mLottieView.
     */
    fun stopSceneLoading() {
        mLottieView?.cancelAnimation()
    }
}

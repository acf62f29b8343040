/*
 * Binds one user-panel RecyclerView item, with `viewType` choosing which views are looked up and
 * which bind method does anything: every bind method checks the type first and does nothing for
 * other types. Icons load asynchronously through `ImageDataHandleImpl` and are applied inside
 * `runDelayed`. Clicks, long clicks and the scene-loading timers reach the adapter only through
 * the lambda properties, which are no-ops until assigned. `onItemMoved` sets a flag that makes the
 * next `bindUserData` return early. The timers posted by `bindSceneLoadingData` stay on the main
 * handler until they fire or `removeLoadingRunnable` cancels them.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.smartsidebar.R
import com.oplus.anim.EffectiveAnimationView
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.base.CombinedImageView
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.DataCache
import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.view.data.entrybeans.models.beans.ItemBean
import com.oplus.view.calvovo.allapp.AppFolderView
import com.oplus.view.calvovo.scene.SceneAdapter
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.CustomButton
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.calvovo.utils.runSafely
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.performCancelAnim
import com.oplus.view.utils.performPressAnim
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.setCommonAnimator
import threading.MainHandlerHolder
import threading.runDelayed

/**
 * UserDataViewHolder: 绑定用户面板各类型条目数据
 */
class UserDataViewHolder(itemView: View, val viewType: ViewType) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Set by onItemMoved and consumed by the next bindUserData, which clears it and returns
     * without rebinding, so the views of a just-moved item keep their current state for that one
     * bind.
     */
    private var mMoveItemFlag = false
    /**
     * Tool type of the last pointer seen on ACTION_DOWN in onTouch, passed as the second argument
     * of onItemClick; it stays 0 until the first touch.
     */
    private var mClickType: Int = 0
    /**
     * Only resolved in init for USER_APP, so for every other type these stay null and all uses go
     * through null-safe calls.
     */
    private var mUserImg: CombinedImageView? = null
    private var mUserTxt: TextView? = null


    /*recent view*/
    private var mRecentDivider: View? = null
    /**
     * Unlike the user and folder views, the recent views are looked up again on every
     * bindRecentData rather than in init.
     */
    private var mRecentMargin: View? = null
    /**
     * Each recent image stores the entry it last loaded under the R.id.img_icon tag;
     * bindRecentData compares aliases against it to skip a reload, and clearRecentTag erases it.
     */
    internal var mRecentImage1: CombinedImageView? = null
    internal var mRecentImage2: CombinedImageView? = null


    /*app folder view*/
    var mAppFolderImage: AppFolderView? = null
    /**
     * Resolved in init only when the type is APP_FOLDER.
     */
    var mAppFolderLabel: TextView? = null


    /*scene view*/
    private var mSceneListView: RecyclerView? = null
    /**
     * Resolved on each bindScenePanelData; setScenePanelLayoutParams and resetSceneTitleState work
     * on whatever was last found.
     */
    var mSceneDivider: View? = null
    var mSceneTitle: TextView? = null


    /* 场景加载提示视图 */
    private var mLottieView: EffectiveAnimationView? = null
    /**
     * Start as empty runnables so the removeCallbacks calls in bindSceneLoadingData and
     * removeLoadingRunnable have an object to remove before the first real timers exist.
     */
    private var mMinLoadingRunnable: Runnable = Runnable {}
    private var mMaxLoadingRunnable: Runnable = Runnable {}

    companion object {
        const val TAG = "UserDataViewHolder"
        /**
         * Delay in milliseconds before onLoadingReachMinTime is invoked after a loading bind.
         */
        private const val SCENE_LOADING_MIN_TIME = 1000L;
        /**
         * Delay in milliseconds before onLoadingReachMaxTime is invoked; that runnable also
         * removes the minimum-time one.
         */
        private const val SCENE_LOADING_MAX_TIME = 3000L;
    }

    /**
     * Only USER_APP and APP_FOLDER views are resolved at construction; the recent, scene and
     * loading views are found inside their bind methods.
     */
    init {
        if (viewType == ViewType.USER_APP) {
            mUserImg = itemView.findViewById(R.id.img_icon)
            mUserTxt = itemView.findViewById(R.id.text_label)
        }

        if(viewType == ViewType.APP_FOLDER){
            mAppFolderImage = itemView.findViewById(R.id.image_app)
            mAppFolderLabel = itemView.findViewById(R.id.text_label)
        }

        // These two types get their listeners once here; USER_APP, EDIT_BUTTON and RECENT_APP get
        // theirs on every bind. No long-click listener is set here, so onLongClick never runs for
        // these two types.
        if (viewType == ViewType.APP_FOLDER || viewType == ViewType.ADD_BUTTON) {
            itemView.setOnClickListener(this)
            itemView.setOnTouchListener(this)
        }
    }


    /**
     * 设置文件夹与label间距
     */
    private fun setAppFolderImageMargin(
        appFolder: ImageView?,
        settingValue: ArrayList<Boolean>,
        isAllAppExpend: Boolean,
        appLabelDataList: List<AppLabelData>
    ) {
        // The first dimension is applied when no label reason applies, and the second when the
        // label, the expanded state or a user app calls for it; see the branch below.
        val allAppMarginForShowLabel =
            App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_recent_divider_margin_top)
        val allAppMarginForNoLabel =
            App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_item_image_label_margin)

        // lp stays null unless the folder image sits in a LinearLayout, in which case the
        // null-safe margin writes do nothing.
        var lp: LinearLayout.LayoutParams? = null
        val layoutParams = appFolder?.layoutParams
        if (layoutParams is LinearLayout.LayoutParams)
            lp = layoutParams

        // Any USER_APP entry in the list counts, even if the label setting is off.
        val filterList = appLabelDataList.filter { it.viewType == ViewType.USER_APP }
        val isPanelShowAppLabel = showAppLabel(settingValue)
        // Example: label setting off, folder not expanded and the list holds only non-USER_APP
        // entries, so the else branch applies user_panel_recent_divider_margin_top. If the margin
        // already matches the target, the method returns before reassigning layoutParams, which
        // avoids an extra layout request.
        if (isPanelShowAppLabel || isAllAppExpend || filterList.isNotEmpty()) {
            if (lp?.bottomMargin != allAppMarginForNoLabel) {
                lp?.bottomMargin = allAppMarginForNoLabel
            } else
                return
        } else {
            if (lp?.bottomMargin != allAppMarginForShowLabel) {
                lp?.bottomMargin = allAppMarginForShowLabel
            } else
                return
        }
        appFolder?.layoutParams = lp
    }

    /**
     * Fades the edit-mode overlay of a USER_APP icon. Any running animator is stopped, then
     * mEditDrawableAlpha is animated from its current value to 1 when entering edit mode or to 0
     * when leaving. After that the label visibility is set from the two flags.
     */
    fun notifyStateChange(isEditMode: Boolean, isAppBeanIconRemind: Boolean) {
        if (viewType == ViewType.USER_APP) {
            mUserImg?.let {
                val animator = it.getCommonAnimator()!!
                // Listeners are dropped before cancel(), because cancel() notifies listeners and
                // would otherwise run the previous run's doLast with its old isEditMode, snapping
                // alpha and clearing the animator.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
                animator.cancel()

                if (isEditMode) {
                    // Set at the start only when entering; when leaving, the value stays until
                    // doLast sets 0, so the overlay keeps drawing while it fades out.
                    it.mDrawEditType = 2
                }
                if (isEditMode) {
                    // Starting from the current alpha lets a reversal continue without a jump; for
                    // example, exiting at alpha 0.6 animates 0.6 to 0.
                    animator.setFloatValues(it.mEditDrawableAlpha, 1f)
                } else {
                    animator.setFloatValues(it.mEditDrawableAlpha, 0f)
                }
                animator.addUpdateListener { valueAnimator ->
                    it.mEditDrawableAlpha = valueAnimator.animatedValue as Float
                    it.invalidate()
                }
                // Runs on both cancel and end, so the icon always finishes at the exact target
                // alpha and the animator is detached from the view.
                val doLast: (Animator) -> Unit = { _: Animator ->
                    it.mEditDrawableAlpha = if (isEditMode) 1f else 0f
                    it.invalidate()
                    if (!isEditMode) {
                        it.mDrawEditType = 0
                    }
                    it.setCommonAnimator(null)
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        doLast(animation)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        doLast(animation)
                    }
                })
                animator.duration = 400
                animator.interpolator = UserPanelView.ENTER_EDIT_INTERPOLATOR
                animator.start()

            }
            // Visible in edit mode or while the remind flag is set, and gone only when neither
            // holds; e.g. edit mode on with remind off, or edit mode off with remind on, both show
            // the label.
            if (isEditMode && !isAppBeanIconRemind) {
                mUserTxt?.visibility = View.VISIBLE
            } else {
                if (isAppBeanIconRemind) {
                    mUserTxt?.visibility = View.VISIBLE
                } else {
                    mUserTxt?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Callbacks assigned by the adapter; the defaults ignore the event, so anything that happens
     * before assignment is dropped.
     */
    var onItemClick: (Int, Int) -> Unit = { _, _ -> }
    var onItemLongClick: (RecyclerView.ViewHolder) -> Unit = { }
    /**
     * Invoked from the main-handler runnables posted in bindSceneLoadingData.
     */
    var onLoadingReachMinTime: () -> Unit = {}
    var onLoadingReachMaxTime: () -> Unit = {}
    var onRecentItemLongClick: (View, Int) -> Unit = { _, _ -> }
    var onRecentItemClick: (Int) -> Unit = { _ -> }
    var onEditButtonClick: () -> Unit = {}
    var onAllAppClick: () -> Unit = {}
    var onSceneAskClick: () -> Unit = {}

    /**
     * Binds a USER_APP item: sets the label text and colour, resets the icon to a placeholder and
     * loads the real image asynchronously, then sizes the label and adds or clears the update dot.
     * A position outside the list leaves the holder untouched.
     */
    fun bindUserData(
        position: Int,
        appLabelDataList: List<AppLabelData>,
        settingValue: ArrayList<Boolean>,
        isAppBeanIconRemind: Boolean
    ) {
        // getOrNull keeps the log from throwing when position is out of range; the real guard is
        // the check below.
        DebugLog.i(TAG, "bindUserData... ${appLabelDataList.getOrNull(position)?.text}")
        // One-shot skip requested by onItemMoved; the flag is cleared so the following bind runs
        // normally.
        if (mMoveItemFlag) {
            mMoveItemFlag = false
            return
        }
        itemView.isFocusable = false
        // Both the type and the index must match; otherwise only the focus change above takes
        // effect.
        if (viewType == ViewType.USER_APP && position in appLabelDataList.indices) {
            val appLabelData: AppLabelData = appLabelDataList[position]
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            itemView.setOnTouchListener(this)

            mUserTxt?.let { label ->
                label.text = appLabelData.text
                label.setTextColor(ResourceUtil.getColor(R.color.label_text_color))
            }
            // Shimmer state is cleared before the async load so a recycled holder does not keep
            // the previous entry's shimmer or end callback.
            mUserImg?.let {
                it.mEnableShimmer = false
                it.mShimmerEndCallback = null
                it.contentDescription = appLabelData.text
                //重新加载图标前先置为占位图
                it.setImageDrawableAlias(ResourceUtil.getBitmapPlaceHolder())
                // The overlay is drawn immediately at its final alpha with no animation: 1 when
                // the remind flag is set, otherwise 0.
                it.mDrawEditType = 2
                it.mEditDrawableAlpha = if (isAppBeanIconRemind) 1f else 0f
                it.drawClone = appLabelData.isDrawClonedIcon()
                // The callback returns either an asset name with a scale or a bitmap; runDelayed
                // applies the result to the view later rather than inside the loader callback.
                ImageDataHandleImpl.getImageBitmap(
                    appLabelData,
                    it.mImageWidth,
                    it.mImageHeight
                ) { assetName, scale, bitmap ->
                    runDelayed {
                        // Whether to shimmer is decided only when the image arrives. The end
                        // callback clears the remind state and then removes itself, so it runs at
                        // most once per shimmer.
                        it.mEnableShimmer =
                            CalvoVoUtils.isToolDesignUpdateShimmerRemind(appLabelData.entryBean)
                        if (it.mEnableShimmer) {
                            it.mShimmerEndCallback = {
                                CalvoVoUtils.resetToolDesignUpdateShimmerRemind(appLabelData.entryBean)
                                it.mShimmerEndCallback = null
                            }
                        }
                        // A non-null asset name means an animated icon and assumes scale is
                        // non-null with it; otherwise the static bitmap is shown.
                        if (assetName != null) {
                            it.setImageAnimation(assetName, scale!!)
                        } else {
                            it.setImageDrawableAlias(bitmap)
                        }
                    }
                }

            }
            // The label shows when the label setting is on or the remind flag is set, mirroring
            // the visibility rule in notifyStateChange.
            if (showAppLabel(settingValue) || isAppBeanIconRemind) {
                mUserTxt?.visibility = View.VISIBLE
                mUserTxt?.let { label ->
                    val lp = label.layoutParams as ViewGroup.LayoutParams
                    // Falls back to height 0 while the label height has not been cached.
                    lp.height = DataCache.appLabelHeight ?: 0
                    label.layoutParams = lp
                    // The dot appears only for entries whose type is 0 and that have a pending dot
                    // remind; every other case clears the compound drawable so a recycled label
                    // loses an old dot.
                    if (appLabelData.entryBean?.type == 0 && CalvoVoUtils.isToolDesignUpdateDotRemind(
                            appLabelData.entryBean
                        )
                    ) {
                        val drawable = App.sContext.getDrawable(R.drawable.new_update_point)
                        // Offsets the dot vertically. Example: label height 60 and line height 20
                        // give distance 15 and distanceToPadding 60 - 40 = 20, so
                        // needResetDistance is -5 and the bounds move the dot 5 px down. A label
                        // height of 40 gives 10 - 0 = 10, moving it 10 px up.
                        val distance = ((DataCache.appLabelHeight ?: 0) / 4)
                        val distanceToPadding =
                            ((DataCache.appLabelHeight ?: 0) - label.lineHeight * 2)
                        val needResetDistance = distance - distanceToPadding
                        drawable?.setBounds(
                            0,
                            -needResetDistance,
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight - needResetDistance
                        )
                        label.setCompoundDrawables(drawable, null, null, null)
                    } else {
                        label.setCompoundDrawables(null, null, null, null)
                    }

                }
            } else {
                mUserTxt?.visibility = View.GONE
            }

        }
    }

    /**
     * Only for EDIT_BUTTON, whose itemView must be a CustomButton laid out by a GridLayoutManager,
     * because of the casts below.
     */
    fun bindEditButtonData(
        settingValue: ArrayList<Boolean>
    ){
        if (viewType == ViewType.EDIT_BUTTON) {
            itemView.setOnClickListener(this)
            itemView.setOnTouchListener(this)
            (itemView as CustomButton).setText(R.string.coloros_ep_edit_button_edit)

            // The top margin uses the with-label dimension when labels are shown and the
            // without-label dimension otherwise.
            val margin1 =
                ResourceUtil.getDimension(R.dimen.edit_button_margin_top_with_label)
            val margin2 =
                ResourceUtil.getDimension(R.dimen.edit_button_margin_top_without_label)
            val layoutParams = (itemView as CustomButton).layoutParams

            val lp = layoutParams as GridLayoutManager.LayoutParams
            if (showAppLabel(settingValue)) {
                lp.topMargin = margin1
            } else {
                lp.topMargin = margin2
            }
            (itemView as CustomButton).layoutParams = lp
        }
    }

    /**
     * 绑定AddView
     */
    fun bindAddViewData(position: Int, appLabelDataList: List<AppLabelData>,settingValue: ArrayList<Boolean>) {
        // Only for ADD_BUTTON with a valid position. It sets the image's bottom margin from the
        // label setting, then loads the icon at the normal item size.
        if (viewType == ViewType.ADD_BUTTON && position in appLabelDataList.indices) {
            val appLabelData: AppLabelData = appLabelDataList[position]
            val addImageView = itemView.findViewById<ImageView>(R.id.image_add)
            val normalMargin =
                App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_add_item_margin_bottom_without_label)
            val labelMargin =
                App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_add_item_margin_bottom_with_label)
            val layoutParams = addImageView.layoutParams
            val lps = layoutParams as GridLayoutManager.LayoutParams

            if (showAppLabel(settingValue)) {
                lps.bottomMargin = labelMargin
            } else {
                lps.bottomMargin = normalMargin
            }

            addImageView.layoutParams = lps

            // The loader is asked for a square image; only the bitmap is used, so an asset-name
            // result is not animated here.
            val iconSizeNormal =
                App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_item_image_size)

            ImageDataHandleImpl.getImageBitmap(
                appLabelData,
                iconSizeNormal,
                iconSizeNormal
            ) { _, _, bitmap ->
                runDelayed {
                    addImageView.setImageBitmap(bitmap)
                }
            }

        }
    }

    /**
     * 绑定实现recentAPP推荐应用
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindRecentData(recentData: List<AppLabelData>, settingValue: ArrayList<Boolean>) {
        // Binds the two-slot recent row. Views and listeners are re-resolved each time, and both
        // slots are shown only when the recent setting is on and exactly two entries are given.
        DebugLog.d(
            TAG,
            "bindRecentData viewType=$viewType size=${recentData.size} show=${showRecentData(settingValue)}"
        )

        if (viewType == ViewType.RECENT_APP) {
            mRecentImage1 = itemView.findViewById(R.id.recent_data_1)
            mRecentImage2 = itemView.findViewById(R.id.recent_data_2)
            mRecentDivider = itemView.findViewById(R.id.recent_divider)
            mRecentMargin = itemView.findViewById(R.id.recent_above_margin)

            mRecentImage1?.setOnTouchListener(this)
            mRecentImage1?.setOnClickListener(this)
            mRecentImage1?.setOnLongClickListener(this)
            mRecentImage2?.setOnTouchListener(this)
            mRecentImage2?.setOnClickListener(this)
            mRecentImage2?.setOnLongClickListener(this)

            // Any other size, such as 0, 1 or 3 entries, or the setting off, hides both images,
            // the divider and the margin, but leaves itemView's own visibility as it was.
            if (showRecentData(settingValue) && recentData.size == 2) {
                itemView.visibility = View.VISIBLE
                itemView.alpha = 1f
                mRecentImage1?.visibility = View.VISIBLE
                mRecentImage2?.visibility = View.VISIBLE
                mRecentDivider?.visibility = View.VISIBLE
                mRecentMargin?.visibility = View.VISIBLE

                val width = ResourceUtil.getDimension(R.dimen.coloros_ep_entry_icon_width)
                val height = ResourceUtil.getDimension(R.dimen.coloros_ep_entry_icon_height)
                val recentEntryBean1: ItemBean? = recentData[0].entryBean
                /** 跟APP图标比较，然后判断是否需要重新加载图标*/
                val tagItemBean1 = mRecentImage1?.getTag(R.id.img_icon) as? EntryBean
                // The image reloads only when no tag is stored or the alias differs. The as? cast
                // gives null for a tag that is not an EntryBean, which also forces a reload.
                if (tagItemBean1 == null || tagItemBean1.alias != recentEntryBean1?.alias) {
                    mRecentImage1?.setImageDrawableAlias(ResourceUtil.getBitmapPlaceHolder())
                    // The tag is written before the async load finishes, so a second bind with the
                    // same alias during loading does not start another load.
                    mRecentImage1?.setTag(R.id.img_icon, recentEntryBean1)
                    ImageDataHandleImpl.getImageBitmap(
                        recentData[0],
                        width,
                        height
                    ) { assetName, scale, bitmap ->
                        runDelayed {
                            if (assetName != null) {
                                mRecentImage1?.setImageAnimation(assetName, scale!!)
                            } else {
                                mRecentImage1?.setImageDrawableAlias(bitmap)
                            }
                        }
                    }
                }
                /** 跟APP图标比较，然后判断是否需要重新加载图标*/
                val recentEntryBean2: ItemBean? = recentData[1].entryBean
                val tagItemBean2 = mRecentImage2?.getTag(R.id.img_icon) as? EntryBean
                // Same reload rule as the first slot, applied to the second entry.
                if (tagItemBean2 == null || tagItemBean2.alias != recentEntryBean2?.alias) {
                    mRecentImage2?.setImageDrawableAlias(ResourceUtil.getBitmapPlaceHolder())
                    mRecentImage2?.setTag(R.id.img_icon, recentEntryBean2)
                    ImageDataHandleImpl.getImageBitmap(
                        recentData[1],
                        width,
                        height
                    ) { assetName, scale, bitmap ->
                        runDelayed {
                            if (assetName != null) {
                                mRecentImage2?.setImageAnimation(assetName, scale!!)
                            } else {
                                mRecentImage2?.setImageDrawableAlias(bitmap)
                            }
                        }
                    }
                }
            } else {
                mRecentImage1?.visibility = View.GONE
                mRecentImage2?.visibility = View.GONE
                mRecentDivider?.visibility = View.GONE
                mRecentMargin?.visibility = View.GONE
            }

        }
    }

    /**
     * 展示场景询问提示
     */
    fun bindSceneAskData() {
        // Makes the scene-ask item visible and opaque and forwards its clicks to onSceneAskClick;
        // the listener is replaced on every bind.
        if (viewType == ViewType.SCENE_ASK) {
            itemView.visibility = View.VISIBLE
            itemView.alpha = 1f
            itemView.setOnClickListener {
                onSceneAskClick()
            }
        }
    }

    /**
     * 场景列表页缺省页, 场景识别中页面加载场景加载动画
     */
    fun bindSceneLoadingData() {
        // Starts the looping loading animation (repeat count -1 is ValueAnimator.INFINITE) and
        // arms the minimum and maximum timers.
        if (viewType == ViewType.SCENE_LOADING) {
            mLottieView = itemView.findViewById(R.id.scene_loading_view)
            mLottieView?.setAnimation("scene_guide.json")
            mLottieView?.setRepeatCount(-1)
            mLottieView?.setRepeatMode(ValueAnimator.RESTART)
            //先移除已投递的runnable
            MainHandlerHolder.mainHandler.removeCallbacks(mMinLoadingRunnable)
            MainHandlerHolder.mainHandler.removeCallbacks(mMaxLoadingRunnable)
            //加载页面最短加载时长
            mMinLoadingRunnable = Runnable { onLoadingReachMinTime() }
            //加载页面最长加载时长
            mMaxLoadingRunnable =
                Runnable {
                    // When the maximum time is reached, both timers are cleared first, so only
                    // onLoadingReachMaxTime fires from that point on.
                    MainHandlerHolder.mainHandler.removeCallbacks(mMinLoadingRunnable)
                    MainHandlerHolder.mainHandler.removeCallbacks(mMaxLoadingRunnable)
                    onLoadingReachMaxTime()
                }
            // Example: a bind at t = 0 calls onLoadingReachMinTime at 1000 ms and
            // onLoadingReachMaxTime at 3000 ms; rebinding at 500 ms restarts both from that
            // moment.
            MainHandlerHolder.mainHandler.postDelayed(mMinLoadingRunnable, SCENE_LOADING_MIN_TIME)
            MainHandlerHolder.mainHandler.postDelayed(mMaxLoadingRunnable, SCENE_LOADING_MAX_TIME)
            mLottieView?.l()
        }
    }

    /**
     * 场景列表页展示场景具体列表
     */
    fun bindScenePanelData(
        context: Context,
        sceneAdapter: SceneAdapter?
    ) {
        // Shows the scene list when the adapter has items and the empty state otherwise, then
        // refreshes whatever adapter the list holds.
        if (viewType == ViewType.SCENE_PANEL) {
            mSceneListView = itemView.findViewById(R.id.scene_list)
            mSceneTitle = itemView.findViewById(R.id.scene_title)
            mSceneDivider = itemView.findViewById(R.id.scene_divider)
            itemView.visibility = View.VISIBLE
            itemView.alpha = 1f
            val sceneItemCount = sceneAdapter?.itemCount ?: 0
            DebugLog.d(TAG, "bindScenePanelData... sceneItemCount $sceneItemCount mSceneListView $mSceneListView")
            // Restores the title's alpha and scale before sizing it.
            resetSceneTitleState()
            if (sceneAdapter != null && sceneItemCount != 0) {
                // The text is written only when it differs, which avoids relayout on repeated
                // binds.
                if (mSceneTitle?.text != SceneCommonUtil.getSceneTitle())
                    mSceneTitle?.text = SceneCommonUtil.getSceneTitle()
                DebugLog.d(TAG, "measure before mSceneTitle?.height ${mSceneTitle?.height}")
                setScenePanelLayoutParams(true)
                DebugLog.d(TAG, "mSceneListView?.adapter ${mSceneListView?.adapter} sceneAdapter $sceneAdapter")
                // The adapter and layout manager are attached only once; later binds with another
                // adapter instance keep the first and just refresh it.
                if (mSceneListView?.adapter == null) {
                    mSceneListView?.adapter = sceneAdapter
                    mSceneListView?.layoutManager = LinearLayoutManager(context)
                    mSceneListView?.overScrollMode = View.OVER_SCROLL_NEVER
                }
            } else {
                setScenePanelLayoutParams(false)
            }
            // Runs on both branches, so an empty-state bind still refreshes an adapter attached
            // earlier.
            mSceneListView?.runSafely {
                DebugLog.d(TAG, "bindScenePanelData notifyDataSetChanged")
                mSceneListView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /*================recent handle================*/
    private fun showAppLabel(settingValue: ArrayList<Boolean>): Boolean {
        // Index 2 of the settings list is read as the show-label flag; the list needs at least
        // three elements or this throws.
        return settingValue[2]
    }

    private fun showRecentData(settingValue: ArrayList<Boolean>): Boolean {
        // Index 1 is read as the show-recent flag.
        return settingValue[1]
    }

    /**
     * clear tag of recent images.
     */
    fun clearRecentTag() {
        // Clearing the tags makes the next bindRecentData reload both icons, whatever their
        // aliases.
        if (viewType == ViewType.RECENT_APP) {
            mRecentImage1?.setTag(R.id.img_icon, null)
            mRecentImage2?.setTag(R.id.img_icon, null)
        }
    }

    /*================apk folder handle================*/
    /**
     * bind app folder data
     */
    fun bindAppFolderData(appLabelDataList: List<AppLabelData>, settingValue: ArrayList<Boolean>,isAllAppExpend:Boolean) {

        DebugLog.d(TAG, "bindAppFolderData... $isAllAppExpend  viewType=$viewType ")

        // When not expanded, the folder is enabled, styled, its label sized by the setting, its
        // preview loaded asynchronously and its margin adjusted. When expanded, the item and image
        // are disabled, and the label is forced visible only if the setting hides labels;
        // otherwise the label is left as it was.
        if (viewType == ViewType.APP_FOLDER) {
         if(!isAllAppExpend) {
             itemView.isEnabled = true
             mAppFolderImage?.let {
                 it.background = DataCache.getAllIconBgCache()
             }
             mAppFolderLabel?.let {
                 it.setTextColor(ResourceUtil.getColor(R.color.label_text_color))
             }

             if (showAppLabel(settingValue)) {
                 mAppFolderLabel?.visibility = View.VISIBLE
                 mAppFolderLabel?.let { label ->
                     val lp = label.layoutParams as ViewGroup.LayoutParams
                     lp.height = DataCache.appLabelHeight ?: 0
                     label.layoutParams = lp
                 }

             } else {
                 mAppFolderLabel?.visibility = View.GONE
             }

             //设置预览图
             DebugLog.d(TAG, "bindAppFolderData... ${appLabelDataList.size}")
             // The preview composed from the whole list arrives in the callback and replaces the
             // folder image's last shown bitmap.
             ImageDataHandleImpl.setAppFolderBitmap(appLabelDataList) {

                 DebugLog.d(TAG, "setAppFolderBitmap...")
                 mAppFolderImage?.setLastShowBitmap(it)

             }

             setAppFolderImageMargin(mAppFolderImage, settingValue, isAllAppExpend, appLabelDataList)

         }else{
             itemView.isEnabled =false
             mAppFolderImage?.disable()
             if (!showAppLabel(settingValue)) {
                 mAppFolderLabel?.visibility = View.VISIBLE
                 mAppFolderLabel?.let { label ->
                     val lp = label.layoutParams as ViewGroup.LayoutParams
                     lp.height = DataCache.appLabelHeight ?: 0
                     label.layoutParams = lp
                 }

             }
         }
        }
    }

    /*================Text handle================*/
    fun setTextAlpha(alpha: Float) {
        // Affects only USER_APP labels, since mUserTxt is null for other types.
        mUserTxt?.alpha = alpha
    }


    /*================Click handle================*/
    override fun onClick(v: View?) {
        //点击item
        if (viewType == ViewType.USER_APP) {
            // Reports the position and the tool type recorded on touch-down, then clears the
            // label's compound drawable so the update dot disappears at once.
            // absoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is not
            // bound.
            onItemClick(absoluteAdapterPosition, mClickType)
            (v?.findViewById(R.id.text_label) as? TextView)?.setCompoundDrawables(
                null,
                null,
                null,
                null
            )
        }
        //点击最近应用中左侧
        if (viewType == ViewType.RECENT_APP) {
            // The view id tells the two recent slots apart: index 0 for the left slot and 1 for
            // the right.
            if (v?.id == R.id.recent_data_1) {
                onRecentItemClick(0)
            }
            //点击最近应用中右侧
            if (v?.id == R.id.recent_data_2) {
                onRecentItemClick(1)
            }
        }

        // ADD_BUTTON and EDIT_BUTTON share one callback.
        if (viewType == ViewType.ADD_BUTTON || viewType == ViewType.EDIT_BUTTON) {
            //点击加号添加应用或者编辑按钮
            onEditButtonClick()
        }

        if (viewType == ViewType.APP_FOLDER){
            //点击全部应用文件夹
            onAllAppClick()
        }
    }

    fun onItemMoved() {
        // Makes the next bindUserData return without rebinding; see mMoveItemFlag.
        mMoveItemFlag = true
    }

    override fun onLongClick(v: View?): Boolean {
        // 长按item
        if (viewType == ViewType.USER_APP) {
            // Hands the whole holder to the adapter, for example to start a drag.
            onItemLongClick.invoke(this)
        }
        // Recent long clicks pass the touched view and its slot index; any other id is ignored.
        if (viewType == ViewType.RECENT_APP && v != null) {
            if (v.id == R.id.recent_data_1) {
                onRecentItemLongClick(v, 0)
            } else if (v.id == R.id.recent_data_2) {
                onRecentItemLongClick(v, 1)
            }
        }
        // Returning true consumes the long press, so Android does not also deliver a click when
        // the finger lifts.
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // For the recent row the touched slot is animated; every other type animates the whole
        // item.
        val imageView = if (viewType == ViewType.RECENT_APP) v else itemView
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                imageView.performPressAnim().start()
                event.let {
                    // The loop overwrites on each pointer, so the tool type of the last pointer in
                    // the event is what is kept.
                    repeat(it.pointerCount) { i ->
                        mClickType = it.getToolType(i)//鼠标点击：Click type is : 3
                    }
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                imageView.performCancelAnim().start()
            }
            else -> {
            }
        }
        // Returning false lets the view still run its own click and long-click handling after the
        // press animation starts.
        return false
    }

    fun removeLoadingRunnable() {
        // Cancels both pending loading timers so neither callback fires later; it only applies to
        // SCENE_LOADING holders.
        if (viewType == ViewType.SCENE_LOADING) {
            MainHandlerHolder.mainHandler.removeCallbacks(mMinLoadingRunnable)
            MainHandlerHolder.mainHandler.removeCallbacks(mMaxLoadingRunnable)
        }
    }

    fun stopSceneLoading() {
        mLottieView?.d()
    }

    fun resetSceneTitleState() {
        // Puts the title back to full opacity and unit scale.
        if (viewType == ViewType.SCENE_PANEL) {
            DebugLog.d(TAG, "resetSceneTitle...")
            mSceneTitle?.alpha = 1f
            mSceneTitle?.let {
                it.scaleX = 1f
                it.scaleY = 1f
            }
        }
    }


    /**
     * 设置场景列表页ViewHolder展示效果,分为有场景列表以及缺省页两种情况
     */
    fun setScenePanelLayoutParams(hasSceneData: Boolean) {
        // Sets the scene panel layout. With data, everything is shown and the title sized one of
        // three ways; without data, the title, divider, list and the item itself are all hidden.
        if (viewType == ViewType.SCENE_PANEL) {
            DebugLog.d(TAG, "setScenePanelLayoutParams...hasSceneData $hasSceneData")
            if (hasSceneData) {
                itemView.visibility = View.VISIBLE
                mSceneTitle?.visibility = View.VISIBLE
                mSceneDivider?.visibility = View.VISIBLE
                mSceneListView?.visibility = View.VISIBLE
                // With no title available, the title keeps its place in the layout with height 0
                // and only a top margin.
                if (!SceneCommonUtil.sceneTitleAvailable()) {
                    mSceneTitle?.let { title ->
                        val lp = title.layoutParams as LinearLayout.LayoutParams
                        lp.height = 0
                        lp.topMargin =
                            ResourceUtil.getDimension(R.dimen.user_panel_scene_no_title_margin_top)
                        title.layoutParams = lp
                    }
                } else {
                    // In compat portrait the title is centered horizontally, padded at the top and
                    // given a top margin; otherwise it is fully centered with no padding or
                    // margin. In both cases its height is measured from the current title text.
                    if (ResourceUtil.isCompatPortrait()) {
                        mSceneTitle?.gravity = Gravity.CENTER_HORIZONTAL
                        val topPadding =
                            ResourceUtil.getDimension(R.dimen.user_panel_scene_title_padding_top)
                        mSceneTitle?.setPadding(0, topPadding, 0, 0)
                        val titleHeight = SizeUtil.measureSceneTitleHeight(SceneCommonUtil.getSceneTitle())
                        mSceneTitle?.let { title ->
                            val lp = title.layoutParams as LinearLayout.LayoutParams
                            lp.topMargin =
                                ResourceUtil.getDimension(R.dimen.user_panel_scene_title_margin_top)
                            lp.height = titleHeight
                            title.layoutParams = lp
                        }
                    } else {
                        mSceneTitle?.gravity = Gravity.CENTER
                        mSceneTitle?.setPadding(0, 0, 0, 0)
                        val titleHeight = SizeUtil.measureSceneTitleHeight(SceneCommonUtil.getSceneTitle())
                        mSceneTitle?.let { title ->
                            val lp = title.layoutParams as LinearLayout.LayoutParams
                            lp.topMargin = 0
                            lp.height = titleHeight
                            title.layoutParams = lp
                        }
                    }
                }
            } else {
                // The empty state hides the item entirely, so it takes no space in the list.
                mSceneTitle?.visibility = View.GONE
                mSceneDivider?.visibility = View.GONE
                mSceneListView?.visibility = View.GONE
                itemView.visibility = View.GONE
            }
        }
    }


}

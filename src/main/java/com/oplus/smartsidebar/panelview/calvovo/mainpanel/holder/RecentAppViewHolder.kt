/*
 * Shows two recent-app entries in a panel row and turns touches on them into index-based
 * callbacks. bindRecentData decides from PanelSetting which parts of the row are visible. When
 * exactly two entries exist, it passes them to fetchRecentLabelAndImageContent, which compares
 * them with the AppLabelData kept as view tags and reloads icons only when an entry's identity
 * changed. Icons load through ImageDataHandleImpl, and a callback posted to the main thread hands
 * them to updateLabelAndImage. That method fills either the main or the cps view set, the cps set
 * being used while RecentAppAnimationControl runs an animated swap.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.coloros.smartsidebar.R

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.RecentAppIcon
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.ItemBean
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppAnimationControl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.performCancelAnim
import com.oplus.smartsidebar.utils.performPressAnim
import com.oplus.smartsidebar.utils.runOnMainThread

/**
 * Each slot exists twice, as a main view set and a cps view set of the same shape. The image,
 * label and layout fields are public, and the holder itself is passed to
 * RecentAppAnimationControl.
 */
class RecentAppViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting,
) : BaseUserViewHolder(itemView, viewType, setting), View.OnClickListener, View.OnLongClickListener,
    View.OnTouchListener {

    companion object {
        private const val TAG: String = "RecentAppViewHolder"

        /**
         * Read once from resources when the class loads, then used both for loading recent icons
         * and for scaling recommend icons, so every slot image is produced at this size.
         */
        private val imageWidth: Int = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_entry_icon_width)
        private val imageHeight: Int = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_entry_icon_height)

    }

    private var lastClickTime = 0L

    private val mainRecent1: LinearLayout by lazy { itemView.requireViewById<LinearLayout>(ViewIds.recent_data_main_1) }

    private val mainRecent2: LinearLayout by lazy { itemView.requireViewById<LinearLayout>(ViewIds.recent_data_main_2) }

    /**
     * Its tag, stored under its own view id, holds the AppLabelData last bound to slot 0;
     * fetchRecentLabelAndImageContent reads it to detect changes and clearRecentTag resets it.
     */
    val mainRecentImage1: CombinedImageView by lazy { itemView.requireViewById<CombinedImageView>(ViewIds.recent_data_main_img_1) }

    val mainRecentImage2: CombinedImageView by lazy { itemView.requireViewById<CombinedImageView>(ViewIds.recent_data_main_img_2) }

    val mainRecentLabel1: TextView by lazy { itemView.requireViewById<TextView>(ViewIds.recent_data_main_label_1) }

    val mainRecentLabel2: TextView by lazy { itemView.requireViewById<TextView>(ViewIds.recent_data_main_label_2) }

    val mainRecentLayout: View by lazy { itemView.requireViewById<View>(ViewIds.recent_data_main_layout) }

    private val cpsRecent1: LinearLayout by lazy { itemView.requireViewById<LinearLayout>(ViewIds.recent_data_cps_1) }

    private val cpsRecent2: LinearLayout by lazy { itemView.requireViewById<LinearLayout>(ViewIds.recent_data_cps_2) }

    val cpsRecentImage1: CombinedImageView by lazy { itemView.requireViewById<CombinedImageView>(ViewIds.recent_data_cps_img_1) }

    val cpsRecentImage2: CombinedImageView by lazy { itemView.requireViewById<CombinedImageView>(ViewIds.recent_data_cps_img_2) }

    val cpsRecentLabel1: TextView by lazy { itemView.requireViewById<TextView>(ViewIds.recent_data_cps_label_1) }

    val cpsRecentLabel2: TextView by lazy { itemView.requireViewById<TextView>(ViewIds.recent_data_cps_label_2) }

    val cpsRecentLayout: View by lazy { itemView.requireViewById<View>(ViewIds.recent_data_cps_layout) }

    private val mRecentDivider: View by lazy { itemView.requireViewById<View>(ViewIds.recent_divider) }

    private val mRecentAboveMargin: View by lazy { itemView.requireViewById<View>(ViewIds.recent_above_margin) }

    /**
     * Built lazily with this holder, so it is first created on the first bind that actually
     * changes data.
     */
    internal val animationControl: RecentAppAnimationControl by lazy { RecentAppAnimationControl(this) }

    /**
     * Assigned by the owner and called with slot index 0 or 1, matching the position in the list
     * given to bindRecentData; the default does nothing, so clicks before assignment are ignored.
     */
    var onRecentItemClick: ((Int) -> Unit) = { _ -> }

    /**
     * Receives the container that was actually pressed (main or cps) together with the slot index.
     */
    var onRecentItemLongClick: ((View, Int) -> Unit) = { _, _ -> }

    /**
     * All four containers share this holder as touch, click and long-click listener; the handlers
     * tell them apart by view id.
     */
    init {
        mainRecent1.setOnTouchListener(this)
        mainRecent1.setOnClickListener(this)
        mainRecent1.setOnLongClickListener(this)
        mainRecent2.setOnTouchListener(this)
        mainRecent2.setOnClickListener(this)
        mainRecent2.setOnLongClickListener(this)
        cpsRecent1.setOnTouchListener(this)
        cpsRecent1.setOnClickListener(this)
        cpsRecent1.setOnLongClickListener(this)
        cpsRecent2.setOnTouchListener(this)
        cpsRecent2.setOnClickListener(this)
        cpsRecent2.setOnLongClickListener(this)
        // If DataCache has no label height, the height already in the layout params is kept.
        mainRecentLabel1.layoutParams = mainRecentLabel1.layoutParams.apply { height = DataCache.getAppLabelHeight()  ?: this.height }
        mainRecentLabel2.layoutParams = mainRecentLabel2.layoutParams.apply {  height = DataCache.getAppLabelHeight()  ?: this.height }
        cpsRecentLabel1.layoutParams = cpsRecentLabel1.layoutParams.apply { height = DataCache.getAppLabelHeight()  ?: this.height }
        cpsRecentLabel2.layoutParams = cpsRecentLabel2.layoutParams.apply { height = DataCache.getAppLabelHeight()  ?: this.height }
    }

    private fun fetchRecentLabelAndImageContent(recentData: List<AppLabelData>) {
        val images = mutableListOf<AppLabelData>()

        // The previous bean comes from the view tag; it is null on first bind or after
        // clearRecentTag, which forces a reload.
        val oldBean1 = mainRecentImage1.getTag(ViewIds.recent_data_main_img_1) as? AppLabelData
        val newBean1 = recentData[0]
        // The zoom-clone flag is applied to the main images before the change check, so it follows
        // the new data even when the early return below skips the icon reload.
        mainRecentImage1.isDrawZoomWindowClone = newBean1.entryBean?.isZoomCloneEnable() ?: false

        val oldBean2 = mainRecentImage2.getTag(ViewIds.recent_data_main_img_2) as? AppLabelData
        val newBean2 = recentData[1]
        mainRecentImage2.isDrawZoomWindowClone = newBean2.entryBean?.isZoomCloneEnable() ?: false

        // An entry counts as changed only when alias, entry type or rule package differ; label
        // text or zoom-clone state alone don't trigger a reload. For example, the same alias and
        // type with a new ruleInfo package gives true.
        val isBean1Change = oldBean1 == null || (oldBean1.entryBean?.alias != newBean1.entryBean?.alias || oldBean1.entryBean?.type != newBean1.entryBean?.type || oldBean1.ruleInfo?.appPackage != newBean1.ruleInfo?.appPackage)
        val isBean2Change = oldBean2 == null || (oldBean2.entryBean?.alias != newBean2.entryBean?.alias || oldBean2.entryBean?.type != newBean2.entryBean?.type || oldBean2.ruleInfo?.appPackage != newBean2.ruleInfo?.appPackage)
        DebugLog.d(TAG, "change isBean1Change = $isBean1Change, isBean2Change = $isBean2Change")
        if (!isBean1Change && !isBean2Change) { // 数据卡片label、数据都没变
            // Only the first entry whose zoom-clone state differs is handled: its tag is replaced
            // so the next comparison sees the new state, and each copy of its image is redrawn
            // only if its layout is visible.
            if (oldBean1?.entryBean?.isZoomCloneEnable() != newBean1.entryBean?.isZoomCloneEnable()) {
                DebugLog.d(TAG, "update zoom clone subIcon1 ${newBean1.text}")
                mainRecentImage1.setTag(ViewIds.recent_data_main_img_1, newBean1)
                if (cpsRecentLayout.visibility == View.VISIBLE) {
                    cpsRecentImage1.isDrawZoomWindowClone = newBean1.entryBean?.isZoomCloneEnable() ?: false
                    cpsRecentImage1.invalidate()
                }
                if (mainRecentLayout.visibility == View.VISIBLE) {
                    mainRecentImage1.isDrawZoomWindowClone = newBean1.entryBean?.isZoomCloneEnable() ?: false
                    mainRecentImage1.invalidate()
                }
            } else if (oldBean2?.entryBean?.isZoomCloneEnable() != newBean2.entryBean?.isZoomCloneEnable()) {
                DebugLog.d(TAG, "update zoom clone subIcon2 ${newBean2.text}")
                mainRecentImage2.setTag(ViewIds.recent_data_main_img_2, newBean2)
                if (cpsRecentLayout.visibility == View.VISIBLE) {
                    cpsRecentImage2.isDrawZoomWindowClone = newBean2.entryBean?.isZoomCloneEnable() ?: false
                    cpsRecentImage2.invalidate()
                }
                if (mainRecentLayout.visibility == View.VISIBLE) {
                    mainRecentImage2.isDrawZoomWindowClone = newBean2.entryBean?.isZoomCloneEnable() ?: false
                    mainRecentImage2.invalidate()
                }
            }
            return
        }
        // The two-element list sent to the loader is checked later against the size of the
        // callback result.
        images.add(recentData[0])
        images.add(recentData[1])

        // Tags are stored before loading completes, so a second bind with the same entries while
        // icons are still loading finds no change and returns early.
        mainRecentImage1.setTag(ViewIds.recent_data_main_img_1, newBean1)
        mainRecentImage2.setTag(ViewIds.recent_data_main_img_2, newBean2)
        ImageDataHandleImpl.getRecentAppIcons(images, imageWidth, imageHeight) {
            DebugLog.d(TAG, "recentAppIcons ${it?.size}, recentData ${recentData.size}")
            runOnMainThread {
                // The result must hold one icon per entry, because updateLabelAndImage reads
                // indices 0 and 1; otherwise the views keep their old content.
                if (it == null || it.size != images.size) {
                    DebugLog.d(TAG, "recentAppIcons is null or not same size return")
                    return@runOnMainThread
                }
                // While the shared isNeedAnim flag is false, the main views are filled directly
                // (type 100) with no animation, and the flag is then set to true so later changes
                // animate.
                if (!RecentAppDataControl.isNeedAnim) {
                    animationControl.notExecutedAnimation(this@RecentAppViewHolder)
                    updateLabelAndImage(it, newBean1.entryBean, newBean2.entryBean, type = 100)
                    RecentAppDataControl.isNeedAnim = true
                } else {
                    // Otherwise the animator receives two updates: one fills the cps views (type
                    // 101), and the other refills the main views with isInView true, which makes
                    // the main layout INVISIBLE.
                    animationControl.needExecutedAnimation(this@RecentAppViewHolder)
                    animationControl.runAnimator({
                        updateLabelAndImage(it, newBean1.entryBean, newBean2.entryBean, type = 101)
                    }, {
                        updateLabelAndImage(it, newBean1.entryBean, newBean2.entryBean, type = 100, isInView = true)
                    })
                }
            }
        }
    }

    // type 为 101 时更新 cps 控件，否则更新主控件
    internal fun updateLabelAndImage(list: List<RecentAppIcon>, bean1: EntryBean?, bean2: EntryBean?, type: Int, isInView: Boolean = false) {
        // The target set is picked by type: 101 selects cps, any other value (callers pass 100)
        // selects main. The list must hold at least two icons.
        val image1 = if (type == 101) cpsRecentImage1 else mainRecentImage1
        val image2 = if (type == 101) cpsRecentImage2 else mainRecentImage2
        val label1 = if (type == 101) cpsRecentLabel1 else mainRecentLabel1
        val label2 = if (type == 101) cpsRecentLabel2 else mainRecentLabel2
        // The main layout is hidden only for the in-animation refill; a plain type 100 update
        // leaves its visibility alone.
        if (type != 101 && isInView) {
            mainRecentLayout.visibility = View.INVISIBLE
        }
        image1.isDrawZoomWindowClone = bean1?.isZoomCloneEnable() ?: false
        // A placeholder is set first and then replaced by exactly one of the three sources below.
        image1.setImageDrawableAlias(ResourceUtil.loadPlaceholderBitmap())
        val entryItem1 = list[0]
        val isLocalPicture = bean1?.lottieAsset != null
        // Sources are tried in priority order: the network drawable (requires an icon URL as
        // well), then a Lottie animation when the bean has lottieAsset and the icon has both asset
        // name and scale, and otherwise the local bitmap.
        if (entryItem1.netDrawable != null && entryItem1.appIconUrl != null) {
            DebugLog.d(TAG, "updateLabelAndImage setNetIcon")
            image1.setImageDrawableAlias(
                ImageDataHandleImpl.getRecommendIcon(
                    entryItem1.netDrawable, imageWidth,
                    imageHeight, bean1?.pkg
                )
            )
        } else if (isLocalPicture && entryItem1.assetName != null && entryItem1.scale != null) {
            DebugLog.d(TAG, "updateLabelAndImage setLocalLottie")
            image1.setImageAnimation(entryItem1.assetName!!, entryItem1.scale!!)
        } else {
            DebugLog.d(TAG, "updateLabelAndImage setLocalIcon")
            image1.setImageDrawableAlias(entryItem1.iconBitmap)
        }
        image1.contentDescription = bean1?.label
        // The label falls back to an empty string when the bean or its label is null, so a
        // previous name is cleared.
        val text1 = bean1?.label ?: ""
        label1.text = text1

        // The second slot repeats the first slot's steps with list[1] and bean2, without the
        // logging.
        image2.isDrawZoomWindowClone = bean2?.isZoomCloneEnable() ?: false
        image2.setImageDrawableAlias(ResourceUtil.loadPlaceholderBitmap())
        val entryItem2 = list[1]
        val isLocalPicture2 = bean2?.lottieAsset != null
        if (entryItem2.netDrawable != null && entryItem2.appIconUrl != null) {
            image2.setImageDrawableAlias(
                ImageDataHandleImpl.getRecommendIcon(
                    entryItem2.netDrawable, imageWidth,
                    imageHeight, bean2?.pkg
                )
            )
        } else if (isLocalPicture2 && entryItem2.assetName != null && entryItem2.scale != null) {
            image2.setImageAnimation(entryItem2.assetName!!, entryItem2.scale!!)
        } else {
            image2.setImageDrawableAlias(entryItem2.iconBitmap)
        }
        image2.contentDescription = bean2?.label
        val text2 = bean2?.label ?: ""
        label2.text = text2
    }

    private fun updateShowRecentAboveMarginHeight() {
        // The top spacer uses the small dimension when the private vex or recent-file entry is
        // shown, and the big one otherwise.
        if (setting.isShowPriviVexEnter() || setting.isShowRecentFileEnter()) {
            val params = mRecentAboveMargin.layoutParams
            params.height = ResourceUtil.getDimensionInt(R.dimen.user_panel_recent_data_margin_top_small)
            mRecentAboveMargin.layoutParams = params
        } else {
            val params = mRecentAboveMargin.layoutParams
            params.height = ResourceUtil.getDimensionInt(R.dimen.user_panel_recent_data_margin_top_big)
            mRecentAboveMargin.layoutParams = params
        }
    }

    private fun updateShowRecentAppLabel() {
        // Visibility of the main and cps labels is set together, so both copies of a slot always
        // match.
        if (setting.isShowAppLabel()) {
            mainRecentLabel1.visibility = View.VISIBLE
            mainRecentLabel2.visibility = View.VISIBLE
            cpsRecentLabel1.visibility = View.VISIBLE
            cpsRecentLabel2.visibility = View.VISIBLE
        } else {
            mainRecentLabel1.visibility = View.GONE
            mainRecentLabel2.visibility = View.GONE
            cpsRecentLabel1.visibility = View.GONE
            cpsRecentLabel2.visibility = View.GONE
        }
        // The cast requires the divider's layout params to be RelativeLayout params. The top
        // margin comes from MainPanelSizeHelper using the same setting.
        val params = mRecentDivider.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = MainPanelSizeHelper.getRecentAppDividerMarginTop(setting)
        mRecentDivider.layoutParams = params
    }

    fun bindRecentData(recentData: List<AppLabelData>) {
        val isShowRecentAppData = setting.isShowRecentAppData()
        DebugLog.d(TAG, "bindRecentData size=${recentData.size} show=$isShowRecentAppData")
        // Anything other than exactly two entries hides the recent-app views. For example, one or
        // three entries with the switch on are handled the same as the switch being off.
        if (!isShowRecentAppData || recentData.size != 2) {
            // 开关关闭或数据不是两条时，隐藏最近应用控件
            mainRecentImage1.visibility = View.GONE
            mainRecentImage2.visibility = View.GONE
            mainRecentLabel1.visibility = View.GONE
            mainRecentLabel2.visibility = View.GONE
            cpsRecentImage1.visibility = View.GONE
            cpsRecentImage2.visibility = View.GONE
            cpsRecentLabel1.visibility = View.GONE
            cpsRecentLabel2.visibility = View.GONE
            // The divider and spacer stay visible only when the private vex or recent-file entry
            // is shown, with the spacer set to the no-recent-data height.
            if (!(setting.isShowPriviVexEnter() || setting.isShowRecentFileEnter())) {
                // 因为此时其附属控件已经全部变为GONE了，所以_只_需要隐藏其自己就行了
                mRecentDivider.visibility = View.GONE
                mRecentAboveMargin.visibility = View.GONE
            } else {
                mRecentDivider.visibility = View.VISIBLE
                mRecentAboveMargin.visibility = View.VISIBLE
                val marginTop = App.sContext.resources.getDimension(R.dimen.user_panel_recent_data_margin_top_no_recent_data)
                val params = mRecentAboveMargin.layoutParams
                params.height = marginTop.toInt()
                mRecentAboveMargin.layoutParams = params
            }
            return
        }
        // The item view is forced visible and fully opaque before data is shown; the hide path
        // above never changes it.
        itemView.visibility = View.VISIBLE
        itemView.alpha = 1f
        mainRecentImage1.visibility = View.VISIBLE
        mainRecentImage2.visibility = View.VISIBLE
        cpsRecentImage1.visibility = View.VISIBLE
        cpsRecentImage2.visibility = View.VISIBLE
        mRecentDivider.visibility = View.VISIBLE
        // The spacer is hidden only when the private vex entry is shown in single-column style;
        // its height is not changed here.
        if ((setting.isShowPriviVexEnter()) && !setting.isDualColumnStyle()) {
            mRecentAboveMargin.visibility = View.GONE
        } else {
            mRecentAboveMargin.visibility = View.VISIBLE
        }
        // Label visibility and the divider margin are set before the content fetch, which may
        // return early without touching the views.
        updateShowRecentAppLabel()
        fetchRecentLabelAndImageContent(recentData)
    }

    fun clearRecentTag() {
        // Clearing the tags makes the next bindRecentData treat both entries as changed and reload
        // their icons; the cps images carry no tags.
        mainRecentImage1.setTag(ViewIds.recent_data_main_img_1, null)
        mainRecentImage2.setTag(ViewIds.recent_data_main_img_2, null)
    }

    /**
     * Returning false leaves the event to the view, so click and long-click still fire after the
     * press animation starts; if no animator is returned, nothing runs.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> v.performCancelAnim()?.start()
            MotionEvent.ACTION_DOWN -> v.performPressAnim()?.start()
        }
        return false
    }

    /**
     * Returning true consumes the long press, so the view does not also deliver a click. A view
     * with an unknown id is ignored but still consumed.
     */
    override fun onLongClick(view: View?): Boolean {
        when (view?.id) {
            ViewIds.recent_data_main_1 -> {
                onRecentItemLongClick.invoke(mainRecent1, 0)
            }
            ViewIds.recent_data_cps_1 -> {
                onRecentItemLongClick.invoke(cpsRecent1, 0)
            }
            ViewIds.recent_data_main_2 -> {
                onRecentItemLongClick.invoke(mainRecent2, 1)
            }
            ViewIds.recent_data_cps_2 -> {
                onRecentItemLongClick.invoke(cpsRecent2, 1)
            }
        }
        return true
    }

    /**
     * The main and cps containers of the same slot report the same index, so the owner never needs
     * to know which set was tapped.
     */
    override fun onSingleClick(v: View) {
        when (v.id) {
            ViewIds.recent_data_main_1, ViewIds.recent_data_cps_1 -> {
                onRecentItemClick.invoke(0)
            }
            ViewIds.recent_data_main_2, ViewIds.recent_data_cps_2 -> {
                onRecentItemClick.invoke(1)
            }
        }
    }

}

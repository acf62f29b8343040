/*
 * Computes pixel sizes and margins for the sidebar main panel's user app list, using a
 * PanelSetting and data lists held in object-level state. init stores the setting and lists, and
 * clear resets them along with the cached total height. getEditButtonHeight needs init first,
 * because it dereferences mSettingValue with !!. getUserListHeight adds up the transfer dock
 * section, the recent file entry, the recent apps section, the top margin, the rows of user apps
 * and a bottom margin, and caches the sum in mListTotalHeight. Each optional section contributes
 * zero when its setting flag is off or when needAppLabelPadding is true. Widths, divider margins
 * and panel gaps come from dimension resources chosen by column style and screen layout.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import com.coloros.smartsidebar.R

import android.graphics.Paint
import android.text.StaticLayout
import android.text.TextPaint

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.utils.ResourceUtil
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * 主面板中各view大小，位置计算帮助类
 */
object MainPanelSizeHelper {
    private var mPanelData: ArrayList<TitleLabelData>? = null
    private var mSettingValue: PanelSetting? = null
    private var sceneTitleHeight: Int = 0
    private var sceneTitleStr: String? = null
    /**
     * Its size plus two sets the slot count in getUserListHeight; null counts as zero.
     */
    private var mUserData: ArrayList<AppLabelData>? = null
    private var mRecentData: ArrayList<AppLabelData>? = null
    private var fileBagTitleHeight = 0
    /**
     * Read once when the object initializes; it is used as the user list's top margin and as the
     * recent apps section's top margin.
     */
    private val listTopMargin =
        ResourceUtil.getDimensionInt(R.dimen.user_panel_margin_view_height)

    /**
     * 缓存的列表总高度，-1 表示尚未计算
     */
    private var mListTotalHeight = -1

    /**
     * Does not reset mListTotalHeight, so a later getUserListHeight call with isNeedReInit false
     * can still return the height computed before this call.
     */
    @JvmStatic
    fun init(
        panelData: ArrayList<TitleLabelData>,
        setting: PanelSetting,
        userData: ArrayList<AppLabelData>,
        recentData: ArrayList<AppLabelData>
    ) {
        this.mPanelData = panelData
        this.mSettingValue = setting
        this.mUserData = userData
        this.mRecentData = recentData
    }

    /**
     * Restores the state from before init; -1 marks the cached list height as not yet computed.
     */
    @JvmStatic
    fun clear() {
        mSettingValue = null
        mPanelData = null
        mUserData = null
        mRecentData = null
        sceneTitleStr = null
        sceneTitleHeight = 0
        mListTotalHeight = -1
        fileBagTitleHeight = 0
    }

    private val listMarginBottomWithUserAtTop =
        ResourceUtil.getDimensionInt(R.dimen.recycler_parent_padding_bottom_user_at_top)

    private val listMarginBottomWithFileAtTop =
        ResourceUtil.getDimensionInt(R.dimen.recycler_parent_padding_bottom_file_at_top)

    /**
     * 编辑按钮的marginTop
     */
    @JvmStatic
    fun getEditButtonMarginTop(setting: PanelSetting): Int {
        // The with-label margin is used only when labels are shown and the style is dual column;
        // every other combination uses the without-label margin.
        val marginTop = if (setting.isShowAppLabel() && setting.isDualColumnStyle()) {
            App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_margin_top_with_label)
        } else {
            App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_margin_top_without_label)
        }
        return marginTop
    }

    /**
     * 编辑按钮的高度（包含marginTop和marginBottom）
     */
    @JvmStatic
    private fun getEditButtonHeight(): Int {
        // Sum of the button height, its top margin from the stored setting, and its bottom margin.
        return App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_height) +
                getEditButtonMarginTop(mSettingValue!!) +
                App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_margin_bottom)
    }

    /**
     * 显示传送坞时为 recycler_parent_padding_bottom_file_at_top，否则为 recycler_parent_padding_bottom_user_at_top
     */
    @JvmStatic
    fun getListBottomMargin(): Int {
        // Before init the setting is null, so this falls back to the user-at-top padding.
        return if (isShowPriviVexEnter()) {
            listMarginBottomWithFileAtTop
        } else {
            listMarginBottomWithUserAtTop
        }
    }

    /**
     * 用户程序图片高度
     */
    @JvmStatic
    fun getItemHeight(needAppLabelPadding: Boolean, isShowAppLabel: Boolean = isShowAppLabel()): Int {
        // Adds the cached label height when either flag is set, and adds 0 when that cache is
        // null. For example, an image height of 100 and a label height of 30 give 130.
        var userDataHeight =
            App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_img_height)
        if (needAppLabelPadding || isShowAppLabel) {
            // 显示程序名称
            userDataHeight += DataCache.getAppLabelHeight() ?: 0
        }
        return userDataHeight
    }

    /**
     * 分割线 + 最近添加 高度
     */
    @JvmStatic
    fun getRecentAppHeight(needAppLabelPadding: Boolean = false): Int {
        var recentAppHeight = 0f
        // Skipped when recent apps are hidden or when label padding is requested, which returns 0.
        if (isShowRecentData() && !needAppLabelPadding) {
            var recentUserMarginViewHeight = getListTopMargin()
            // In single column with the transfer dock shown, the top margin is dropped.
            if (mSettingValue!!.isShowPriviVexEnter() && !mSettingValue!!.isDualColumnStyle()) {
                recentUserMarginViewHeight = 0
            }
            // Dual column shows one row of recent apps and single column shows two; an item height
            // of 130 gives 130 or 260.
            val recentDataHeight = getItemHeight(needAppLabelPadding) *
                    if (mSettingValue != null && mSettingValue!!.isDualColumnStyle()) 1 else 2
            val recentAppTitleHeight = App.sContext.resources.getDimension(R.dimen.user_panel_divider_height)
            recentAppHeight = recentUserMarginViewHeight + recentDataHeight +
                    getRecentAppDividerMarginTop(mSettingValue!!) + recentAppTitleHeight
        }
        // The float sum is rounded to the nearest pixel.
        return recentAppHeight.roundToInt()
    }

    /**
     * 最近文件入口 高度（未显示最近添加时包含分割线）
     */
    @JvmStatic
    fun getRecentFileHeight(needAppLabelPadding: Boolean = false): Int {
        var recentFileHeight = 0f
        if (isShowRecentFileEnter() && !needAppLabelPadding) {
            val fileItemHeight =
                App.sContext.resources.getDimension(R.dimen.file_bag_item_icon_height)
            val fileTitleMarginTop = if (isShowPriviVexEnter()) {
                App.sContext.resources.getDimension(R.dimen.file_bag_item_margin_top_with_transfer_item)
            } else {
                App.sContext.resources.getDimension(R.dimen.file_bag_item_margin_top_no_transfer_item)
            }
            val fileTitlePadding =
                App.sContext.resources.getDimension(R.dimen.file_bag_item_padding_vertical)
            val fileItemDividerHeight =
                App.sContext.resources.getDimension(R.dimen.user_panel_divider_height)
            val dividerMarginTop =
                App.sContext.resources.getDimension(R.dimen.user_panel_file_bag_divider_margin_top)
            // When recent apps are shown, that section already carries the divider, so the divider
            // and its margin are added here only when recent apps are hidden.
            recentFileHeight = if (isShowRecentData()) {
                fileItemHeight + fileTitleMarginTop + fileTitlePadding * 2
            } else {
                fileItemHeight + fileTitleMarginTop + fileTitlePadding * 2 +
                        dividerMarginTop + fileItemDividerHeight
            }
        }
        // Truncates toward zero; the other sections round instead.
        return recentFileHeight.toInt()
    }

    /**
     * 分割线 + 传送坞 高度
     */
    @JvmStatic
    fun getPriviVexHeight(needAppLabelPadding: Boolean = false): Int {
        var priviVexHeight = 0f
        if (isShowPriviVexEnter() && !needAppLabelPadding) {
            val priviVexPaddingTop = App.sContext.resources.getDimension(R.dimen.transfer_item_margin_top)
            // The divider is omitted when recent apps are shown, since that section draws it.
            val itemDivider = if (mSettingValue?.isShowRecentAppData() == true) { 0f } else {
                App.sContext.resources.getDimension(R.dimen.user_panel_divider_height)}
            // Dual column uses the file bag icon plus vertical padding on both sides. Single
            // column uses the entry icon, the label margin, and the label height when labels are
            // shown.
            priviVexHeight = if (mSettingValue?.isDualColumnStyle() == true) {
                val dockItemTotalHeight =
                    App.sContext.resources.getDimension(R.dimen.file_bag_item_icon_height) +
                            App.sContext.resources.getDimension(R.dimen.transfer_dock_item_padding_top_bottom) * 2
                priviVexPaddingTop + dockItemTotalHeight +
                        getPriviVexDividerMarginTop(mSettingValue!!) + itemDivider
            } else {
                val dockItemTotalHeight = App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_icon_height) +
                        App.sContext.resources.getDimension(R.dimen.user_panel_item_image_label_margin) +
                        (if (isShowAppLabel()) DataCache.getAppLabelHeight() ?: 0 else 0)
                priviVexPaddingTop +
                        dockItemTotalHeight +
                        getPriviVexDividerMarginTop(mSettingValue!!) + itemDivider
            }
        }
        return priviVexHeight.roundToInt()
    }

    /**
     * 用户程序+推荐程序高度
     */
    @JvmStatic
    fun getUserListHeight(
        needAppLabelPadding: Boolean = false,
        isShowAppLabel: Boolean = isShowAppLabel(),
        isNeedReInit: Boolean = true
    ): Int {
        // The cached value is returned only when the caller opts out of recomputing and a height
        // exists; with the default isNeedReInit true, every call recomputes.
        if (!isNeedReInit && mListTotalHeight != -1) {
            return mListTotalHeight
        }

        // Two slots are added to the user app count, for example 5 apps give 7 slots.
        val recentCount = (mUserData?.size ?: 0) + 2

        val priviVexHeight = getPriviVexHeight(needAppLabelPadding)
        val recentFileHeight = getRecentFileHeight(needAppLabelPadding)
        val recentAppHeight = getRecentAppHeight(needAppLabelPadding)
        val userAppHeight = getListTopMargin()

        // Slots are split into rows by column count: 7 slots need ceil(7/2)=4 rows in dual column
        // and 7 rows in single column, each row one item height tall.
        var userDataHeight = (ceil(recentCount / if (mSettingValue?.isDualColumnStyle() == true) { 2f } else { 1f }) *
                getItemHeight(needAppLabelPadding, isShowAppLabel)).toInt()
        userDataHeight = userDataHeight.coerceAtLeast(0)

        val marginBottom = getListBottomMargin()

        DebugLog.d("MainPanelSizeHelper", "getItemHeight:$recentCount -- ${getItemHeight(needAppLabelPadding, isShowAppLabel)}" +
                " priviVexHeight:$priviVexHeight recentAppHeight:$recentAppHeight" +
                " userMarginViewHeight:$userAppHeight userDataHeight:$userDataHeight marginBottom:$marginBottom")
        // The result is cached so that later calls with isNeedReInit false can reuse it.
        mListTotalHeight = (priviVexHeight + recentFileHeight + recentAppHeight +
                userAppHeight + userDataHeight + marginBottom).coerceAtLeast(0)
        return mListTotalHeight
    }

    @JvmStatic
    fun getListTopMargin(): Int {
        return listTopMargin
    }

    /**
     * 用户面板宽度
     */
    @JvmStatic
    fun getUserPanelWidth(isDualColumnStyle: Boolean = mSettingValue?.isDualColumnStyle() ?: true, needAppLabelPadding: Boolean = false): Int {
        return if (!isDualColumnStyle && !needAppLabelPadding) {
            ResourceUtil.getDimensionInt(R.dimen.user_panel_single_column_width)
        } else {
            ResourceUtil.getDimensionInt(R.dimen.user_panel_dual_column_width)
        }
    }
    @JvmStatic
    fun getUserListWidth(isDualColumnStyle: Boolean = mSettingValue?.isDualColumnStyle() == true, needAppLabelPadding: Boolean): Int {
        return if (!isDualColumnStyle && !needAppLabelPadding) {
            ResourceUtil.getDimensionInt(R.dimen.user_panel_user_list_single_column_width)
        } else {
            ResourceUtil.getDimensionInt(R.dimen.user_panel_user_list_dual_column_width)
        }
    }

    @JvmStatic
    fun getRecentAppDividerMarginTop(setting: PanelSetting): Int {
        val recentMarginTop = ResourceUtil.getDimensionInt(R.dimen.user_panel_recent_divider_margin_top)
        val recentNoLabelMarginTop = ResourceUtil.getDimensionInt(R.dimen.user_panel_recent_divider_margin_top_no_label)
        // Hidden labels take the no-label margin, and shown labels take the regular margin.
        return if (!setting.isShowAppLabel()) {
            recentNoLabelMarginTop
        } else {
            recentMarginTop
        }
    }

    /**
     * 传送坞状态下推荐区域的marginTop
     */
    @JvmStatic
    fun getPriviVexDividerMarginTop(setting: PanelSetting): Int {
        // Checked in order: shown recent apps give 0; single column without labels gives the image
        // top padding; dual column gives the transfer item margin; single column with labels gives
        // 0.
        return if (setting.isShowRecentAppData()) {
            0
        } else if (!setting.isDualColumnStyle() && !setting.isShowAppLabel()) {
            ResourceUtil.getDimensionInt(R.dimen.user_panel_item_image_padding_top)
        } else if (setting.isDualColumnStyle()) {
            ResourceUtil.getDimensionInt(R.dimen.transfer_item_margin_top)
        } else {
            0
        }
    }

    @JvmStatic
    private fun isShowAppLabel() = mSettingValue?.isShowAppLabel() ?: false

    @JvmStatic
    private fun isShowPriviVexEnter() = mSettingValue?.isShowPriviVexEnter() ?: false
    @JvmStatic
    private fun isShowRecentData() = mSettingValue?.isShowRecentAppData() ?: false
    @JvmStatic
    private fun isShowRecentFileEnter() = mSettingValue?.isShowRecentFileEnter() ?: false
    @JvmStatic
    fun getPanelGap(): Int {

        // Phone layout is checked first, so the portrait check only applies to layouts that are
        // not phone layouts; anything else gets the middle-screen gap.
        val panelGap = if (ResourceUtil.isPhoneLayout()) {
            ResourceUtil.getDimensionInt(R.dimen.panel_gap_horizontal)
        } else if (ResourceUtil.isPhoneInPortrait()) {
            ResourceUtil.getDimensionInt(R.dimen.panel_gap_small_screen)
        } else {
            ResourceUtil.getDimensionInt(R.dimen.panel_gap_middle_screen)
        }
        return panelGap
    }


    /**
     * Height of the scene title row: [title] laid out in the list's width at the label text size.
     */
    fun measureSceneTitleHeight(title: CharSequence?): Int {
        // A null title is measured as an empty string, which still lays out one line with a
        // nonzero height.
        val text = title ?: ""
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_label_font_size).toFloat()
        }
        // needAppLabelPadding true always selects the dual-column list width; the width is raised
        // to at least 1 so the layout builder gets a positive width.
        val width = getUserListWidth(needAppLabelPadding = true).coerceAtLeast(1)
        // Returns the total height of the text after wrapping at that width, so longer titles that
        // wrap give a taller row.
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width).build().height
    }
}

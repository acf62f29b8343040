/*
 * Refreshes the two recent-item slots of a UserPanelView and sets the height of the zone that
 * holds them, reading all state from the panel. Edit state picks the label colors. The slots show
 * only if isShowRecentData is set and mRecentDataShowing is non-empty. Exactly two entries expand
 * the zone to one user-list row height, and any other count collapses it to zero. Icons reload
 * through the panel's image handler only when the tagged entry's alias changes. Height changes
 * either snap at once or run the view's shared common animator for 200 ms.
 */
package com.oplus.view.calvovo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.calvovo.models.beans.EntryBean
import com.coloros.smartsidebar.R
import com.oplus.view.base.CombinedImageView
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator

//-------------------------------------
//------------ 刷新推荐zone Runnable ------------
//--------------------------------------------------------------
class RefreshRecentDataZoneRunnable(val panel: UserPanelView, private val noAnimation: Boolean) :
    Runnable {
    override fun run() {
        // Each slot must contain img_icon, text_label and label_margin children, or the later
        // calls on these lookups fail with a null error.
        val recentIcon1 = panel.mRecentData1.findViewById<CombinedImageView>(R.id.img_icon)
        val recentIcon2 = panel.mRecentData2.findViewById<CombinedImageView>(R.id.img_icon)
        val recentText1 = panel.mRecentData1.findViewById<TextView>(R.id.text_label)
        val recentText2 = panel.mRecentData2.findViewById<TextView>(R.id.text_label)
        val labelMarging1 = panel.mRecentData1.findViewById<TextView>(R.id.label_margin)
        val labelMarging2 = panel.mRecentData2.findViewById<TextView>(R.id.label_margin)

        // 矩形参考点
        panel.mRecentData1.getLocationOnScreen(panel.mOriginRect)
        // Edit state uses the edit label color and hides the margin spacers; when the zone is
        // shown, the isShowAppLabel block below then sets the spacers' final visibility.
        if (panel.stateProvider?.isInEditState == true) {
            panel.mRecentData1.findViewById<TextView>(R.id.text_label)
                .setTextColor(ResourceUtil.getColor(R.color.edit_panel_label_text_color))
            panel.mRecentData2.findViewById<TextView>(R.id.text_label)
                .setTextColor(ResourceUtil.getColor(R.color.edit_panel_label_text_color))
            labelMarging1.visibility = View.GONE
            labelMarging2.visibility = View.GONE
        } else {
            panel.mRecentData1.findViewById<TextView>(R.id.text_label)
                .setTextColor(ResourceUtil.getColor(R.color.label_text_color))
            panel.mRecentData2.findViewById<TextView>(R.id.text_label)
                .setTextColor(ResourceUtil.getColor(R.color.label_text_color))
        }
        if (panel.isShowRecentData && panel.mRecentDataShowing.isNotEmpty()) {
            panel.mRecentData1.visibility = View.VISIBLE
            panel.mRecentData2.visibility = View.VISIBLE
            // Labels and spacers swap: with app labels shown the spacers are hidden, otherwise the
            // spacer view takes the label's place.
            if (panel.isShowAppLabel) {
                recentText1.visibility = View.VISIBLE
                recentText2.visibility = View.VISIBLE
                labelMarging1.visibility = View.GONE
                labelMarging2.visibility = View.GONE
            } else {
                recentText1.visibility = View.GONE
                recentText2.visibility = View.GONE
                labelMarging1.visibility = View.VISIBLE
                labelMarging2.visibility = View.VISIBLE
            }
            // The target zone height equals one user-list row; mUserList must be set and its
            // adapter must be a UserListAdapter, or the !! or the cast throws.
            val userListItemHeight =
                if (panel.isShowRecentData && panel.mRecentDataShowing.isNotEmpty()) {
                    (panel.mUserList!!
                        .adapter as UserListAdapter)
                        .itemHeight
                } else {
                    0
                }
            val targetH = userListItemHeight
            val oldH = panel.mRecentZone.measuredHeight

            // Only exactly two entries fill both slots; one entry, or three or more, takes the
            // collapse branch below.
            if (panel.mRecentDataShowing.size == 2) {
                // The divider shows only when targetH is positive and mUserData is non-empty;
                // otherwise it is hidden.
                if (targetH > 0) {
                    if (panel.mUserData.isEmpty()) {
                        panel.mRecentDivider.visibility = View.GONE
                    } else if (panel.isShowRecentData) {
                        panel.mRecentDivider.visibility = View.VISIBLE
                    }
                } else {
                    // 没有内容 进行隐藏
                    panel.mRecentDivider.visibility = View.GONE
                }

                val firstRecentEntry = panel.mRecentDataShowing[0]
                val expectedEntry1 = firstRecentEntry.entryBean
                // The icon's tag holds the EntryBean it was last loaded for, so when the tagged
                // alias equals the new alias the current bitmap is kept and no request is made.
                val oldEntry1 = recentIcon1.getTag(R.id.img_icon) as? EntryBean
                // 必要时更新icon
                if (oldEntry1 == null || oldEntry1.alias != expectedEntry1?.alias) {
                    // The placeholder and tag are set before the async request, so the icon shows
                    // the placeholder rather than the previous entry's image while the new bitmap
                    // loads.
                    recentIcon1.setImageDrawableAlias(ResourceUtil.bitmapPlaceHolder)
                    recentIcon1.setTag(R.id.img_icon, expectedEntry1)
                    panel.mImageDataHandler
                        ?.getImageBitmap(
                            panel.mRecentDataShowing[0],
                            recentIcon1.mImageWidth,
                            recentIcon1.mImageHeight,
                            FirstIconCallback(recentIcon1)
                        )
                }
                val secondRecentEntry = panel.mRecentDataShowing[1]
                val expectedEntry2 = secondRecentEntry.entryBean
                val oldEntry2 = recentIcon2.getTag(R.id.img_icon) as? EntryBean
                // 必要时更新icon
                if (oldEntry2 == null || oldEntry2.alias != expectedEntry2?.alias) {
                    recentIcon2.setImageDrawableAlias(ResourceUtil.bitmapPlaceHolder)
                    recentIcon2.setTag(R.id.img_icon, expectedEntry2)
                    panel.mImageDataHandler
                        ?.getImageBitmap(
                            panel.mRecentDataShowing[1],
                            recentIcon2.mImageWidth,
                            recentIcon2.mImageHeight,
                            SecondIconCallback(recentIcon2)
                        )
                }
                // Labels are reset on every run, even when the height check below returns early.
                recentText1.text =
                    panel.mRecentDataShowing[0].text
                recentText2.text =
                    panel.mRecentDataShowing[1].text
                val recentZoneHeight = targetH
                val deltaH = recentZoneHeight - oldH

                // An unchanged height skips the animator: oldH 120 and targetH 120 give deltaH 0
                // and leave any running animation alone.
                if (deltaH == 0) {
                    // 无变化
                    return
                }
                // Without animation, the height is written directly and the view's stored animator
                // is cleared.
                if (noAnimation) {
                    // 不使用特效
                    panel.mRecentZone.layoutParams =
                        (panel.mRecentZone.layoutParams as ViewGroup.LayoutParams).apply {
                            height = recentZoneHeight
                        }
                    panel.mRecentZone.setCommonAnimator(null)
                } else {
                    // getCommonAnimator must return an animator here, or the !! throws. Listeners
                    // are removed before cancel, so cancelling does not fire the previous run's
                    // callbacks. The animator then runs from oldH to targetH, for example 0 to 120
                    // px over 200 ms.
                    panel.mRecentZone.getCommonAnimator()!!.apply {
                        removeAllUpdateListeners()
                        removeAllListeners()
                        cancel()
                        setIntValues(oldH, targetH)
                        addUpdateListener(RecentZoneExpandUpdate(this@RefreshRecentDataZoneRunnable))
                        val callback = RecentZoneExpandEnd(targetH, this@RefreshRecentDataZoneRunnable)
                        addListener(
                            ZoneExpandListener(
                                onEnd = callback,
                                onCancel = callback
                            )
                        )
                        duration = 200
                        start()
                    }
                }
            } else {
                // With any count other than two entries, the divider is hidden and the zone
                // shrinks to 0; nothing more happens if its height is already 0.
                panel.mRecentDivider.visibility = View.GONE
                if (oldH != 0) {
                    // An animated collapse reuses the shared animator in the same way as the
                    // expand path, going from oldH down to 0.
                    if (!noAnimation) {
                        // 需要特效
                        panel.mRecentZone.getCommonAnimator()!!.apply {
                            removeAllUpdateListeners()
                            removeAllListeners()
                            cancel()
                            setIntValues(oldH, 0)
                            val update = RecentZoneCollapseUpdate(this@RefreshRecentDataZoneRunnable)
                            addUpdateListener(update)
                            val callback = RecentZoneCollapseEnd(this@RefreshRecentDataZoneRunnable)
                            addListener(
                                ZoneCollapseListener(onEnd = callback, onCancel = callback)
                            )
                            duration = 200
                            start()
                        }
                    } else {
                        (panel.mRecentZone.layoutParams as ViewGroup.LayoutParams).apply {
                            height = 0
                            panel.mRecentZone.layoutParams = this
                        }
                        panel.mRecentZone.setCommonAnimator(null)
                    }
                }
            }
        } else {
            // When recent data is hidden, everything collapses at once, with no animation and
            // without touching the common animator.
            panel.mRecentData1.visibility = View.GONE
            panel.mRecentData2.visibility = View.GONE
            panel.mRecentDivider.visibility = View.GONE
            panel.mRecentZone.layoutParams =
                (panel.mRecentZone.layoutParams as ViewGroup.LayoutParams).apply {
                    height = 0
                }
        }
    }
}

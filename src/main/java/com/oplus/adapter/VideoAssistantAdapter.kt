/*
 * Shows video enhancement settings as icon rows, where tapping an icon flips the entry's status
 * between 0 and 1 and pushes it to VideoAssistantControl. After each flip, applyLinkedSettings
 * switches off the other enabled members of the same exclusion group, and applyOneClickLinkage
 * keeps "key_one_click_enjoyment" on exactly when both of its component keys are on. Every changed
 * row index is collected in updatePositions, notified once, then cleared. Tapping the row
 * container instead opens a detail panel, but only for entries whose badge is 1. Status and value
 * are written straight into the caller's list objects.
 */
package com.oplus.adapter

import res.R
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.control.VideoAssistantControl
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.util.SceneThumbConfig
import com.oplus.util.TrackUtil
import com.oplus.view.ToastManagerRealme
import com.oplus.view.VideoDetailViewRealme
import model.VideoAssistantInfo
import callbacks.VideoDetailCallback

class VideoAssistantAdapter(lists: ArrayList<VideoAssistantInfo>, callBack: VideoDetailCallback) :
    RecyclerView.Adapter<VideoAssistantAdapter.VideoAssistantViewHolder>() {
    /**
     * Holds the caller's list itself, so status and value changes made here are visible to its
     * owner.
     */
    private var infos: ArrayList<VideoAssistantInfo> = lists
    /**
     * Eye-care group: turning one of these on turns the others off.
     */
    private var eyeCareKeys = listOf(
        "key_color_enhancement",
        "key_video_eye_protection",
        "key_ultra_clear_image_quality"
    )
    /**
     * Correction group; it shares color enhancement and ultra clear with the eye-care group, so
     * those keys get both exclusion passes.
     */
    private var correctionKeys = listOf(
        "key_ultra_clear_image_quality",
        "key_color_enhancement",
        "key_color_correction"
    )

    /**
     * The two components of one-click enjoyment: that entry is on only while both of these are on.
     */
    private var oneClickKeys = listOf("key_color_enhancement", "key_cinema_sound")
    private var control: VideoAssistantControl = VideoAssistantControl.getInstance()
    private var callback: VideoDetailCallback? = callBack
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoAssistantViewHolder {
        Log.d(TAG, "onCreateViewHolder")
        // With a null root, the layout params of the item's XML root are not applied.
        val view = LayoutInflater.from(App.sContext).inflate(R.layout.realme_layout_video_assistant_item, null)
        return VideoAssistantViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoAssistantViewHolder, position: Int) {
        val item = infos[position]
        val lastPaddingTop = holder.label.totalPaddingTop
        val textId = infos[position].nameResId
        holder.label.setText(textId)

        // Holders are recycled, so the shimmer state is reset before every bind.
        holder.icon.mEnableShimmer = false
        holder.icon.mShimmerEndCallback = null
        holder.icon.contentDescription = App.sContext.getString(item.nameResId)
        holder.icon.setImageDrawableAlias(ResourceUtil.getDrawable())
        holder.icon.mDrawEditType = 2
        val iconId = infos[position].iconResId
        val drawable = SceneThumbConfig.getIconWithBackground(App.sContext, iconId)
        holder.icon.setImageDrawableAlias(drawable)

        // Same badge test that openPop uses to decide whether a detail panel opens.
        if (item.badge == 1) {
            holder.backIcon.visibility = View.VISIBLE
        } else {
            holder.backIcon.visibility = View.GONE
        }

        if (SceneThumbConfig.isSuperPowerSaveMode()) {
            applyCenterLayout(holder, item)
        }
    }

    override fun getItemCount(): Int {
        return infos.size
    }

    private fun applyCenterLayout(holder: VideoAssistantViewHolder, info: VideoAssistantInfo) {
        holder.container.gravity = Gravity.CENTER_HORIZONTAL
        holder.label.gravity = Gravity.CENTER
    }

    /**
     * Example: with color enhancement on, tapping eye protection sets it to 1, switches
     * enhancement off, and leaves one component on, so an enabled one-click entry is switched off
     * with a toast. Rows for eye protection, enhancement and 0 are then refreshed.
     */
    fun onItemClicked(position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Toggling runs first, so the status read below is already the new value.
        toggleStatus(position)
        val key = infos[position].key
        val status = infos[position].status
        val mode = infos[position].mode
        // This shared list is the one refreshIcons empties after notifying.
        updatePositions.add(position)
        TrackUtil.trackClick(infos[position].trackId)
        Log.d(TAG, "key ==$key track ==$infos[pos].track" + "   status == $status")
        applyLinkedSettings(status, key, updatePositions, mode)
        control.syncStatus(key, status, mode)
    }

    /**
     * Result is 0 to 2; a key missing from the list counts as off.
     */
    private fun countEnabledOneClickKeys(): Int {
        return oneClickKeys.count { key ->
            val info = infos.find { it.key == key }
            info != null && info.status == 1
        }
    }

    /**
     * Converting to a set notifies each row once even when several steps added it.
     */
    private fun refreshIcons(targetKeys: List<Int>) {
        for (pos in targetKeys.toSet().toList()) {
            Log.d(TAG, "updateIcon == $pos")
            notifyItemChanged(pos)
        }
        updatePositions.clear()
    }

    /**
     * The new status is 1 only when the current status is 0; any other value becomes 0.
     */
    private fun toggleStatus(pos: Int) {
        Log.d(TAG, "updateIconRes == $pos")
        if (pos == -1) {
            return
        }
        var status = infos[pos].status
        Log.d(TAG, "status == $status")
        val key = infos[pos].key
        val mode = infos[pos].mode
        // For color correction the current state is read from the control flag, not from the
        // stored status.
        if (key == "key_color_correction") {
            status = control.getFlag("video_assistant_display_daltonizer_enabled")
        }
        val latestStatus = if (status == 0) 1 else 0
        infos[pos].status = latestStatus
        Log.d(TAG, "latestStatus == $latestStatus  key == $key")
        control.setStatus(key, latestStatus)
        control.syncStatus(key, latestStatus, mode)
        val newValue = control.getValue(key)
        infos[pos].value = newValue
    }

    // Within a group only one setting may be on: enabling one turns the others in that group off.
    fun applyLinkedSettings(status: Int?, key: String, updatePos: ArrayList<Int>, mode: String) {
        // Switching a group member off runs control.disable with the tapped item's own mode.
        if (isInEyeCareGroup(key)) {
            if (status != null && status == 1) {
                infos.forEach { info ->
                    if (info.key in eyeCareKeys && key != info.key && findInfo(info.key).status == 1) {
                        updatePos.add(infos.indexOf(info))
                        disableSetting(info.key)
                    }
                }
            } else {
                control.disable(mode)
            }
        }
        if (isInCorrectionGroup(key)) {
            if (status != null && status == 1) {
                infos.forEach { info ->
                    if (info.key in correctionKeys && key != info.key && findInfo(info.key).status == 1) {
                        updatePos.add(infos.indexOf(info))
                        disableSetting(info.key)
                    }
                }
            } else {
                control.disable(mode)
            }
        }
        // One-click reconciliation runs after group exclusion so it sees the statuses that pass
        // left.
        applyOneClickLinkage(key, status, updatePos)
        refreshIcons(updatePos)
    }

    private fun isInEyeCareGroup(key: String): Boolean {
        return eyeCareKeys.contains(key)
    }

    private fun isInCorrectionGroup(key: String): Boolean {
        return correctionKeys.contains(key)
    }

    /**
     * Switching one-click on turns off every group member except color enhancement, then turns on
     * any component that is off. Switching it off turns both components off. The two checks at the
     * end then re-sync the one-click entry and add row 0 for refresh rather than looking up that
     * entry's index.
     */
    private fun applyOneClickLinkage(changedKey: String, newStatus: Int?, updateTargets: ArrayList<Int>) {
        if (changedKey == "key_one_click_enjoyment") {
            if (newStatus != null && newStatus == 1) {
                correctionKeys.forEach { key ->
                    if (key != "key_color_enhancement" && findInfo(key).status == 1) {
                        updateTargets.add(infos.indexOf(findInfo(key)))
                        disableSetting(key)
                    }
                }
                eyeCareKeys.forEach { key ->
                    if (key != "key_color_enhancement" && findInfo(key).status == 1) {
                        updateTargets.add(infos.indexOf(findInfo(key)))
                        disableSetting(key)
                    }
                }
                oneClickKeys.forEach { key ->
                    if (findInfo(key).status == 0) {
                        updateTargets.add(infos.indexOf(findInfo(key)))
                        enableSetting(key)
                    }
                }
            }
        }
        if (changedKey == "key_one_click_enjoyment") {
            if (newStatus != null && newStatus == 0) {
                infos.forEach { info ->
                    if (info.key in oneClickKeys && changedKey != info.key && info.status == 1 && findInfo(info.key).status == 1) {
                        updateTargets.add(infos.indexOf(info))
                        disableSetting(info.key)
                    }
                }
            }
        }
        // Example: with one-click on, turning off cinema sound leaves the count at 1, so the user
        // gets a toast and one-click is turned off.
        if (countEnabledOneClickKeys() != 2 && findInfo("key_one_click_enjoyment").status == 1) {
            ToastManagerRealme.showToast(
                R.string.close_one_click_enjoyment_toast,
                true
            )
            disableSetting("key_one_click_enjoyment")
            updateTargets.add(0)
        }
        // Example: with enhancement already on, turning cinema sound on brings the count to 2, so
        // one-click is turned on.
        if (countEnabledOneClickKeys() == 2 && findInfo("key_one_click_enjoyment").status == 0) {
            enableSetting("key_one_click_enjoyment")
            updateTargets.add(0)
        }
    }

    /**
     * Sets status 0 both locally and in the control, runs disable for the entry's mode, then
     * re-reads the value; the key must be present in the list.
     */
    private fun disableSetting(key: String) {
        val info = infos.find { it.key == key }
        info?.status = 0
        control.setStatus(key, 0)
        control.disable(info!!.mode)
        val value = control.getValue(key)
        info?.value = value
    }

    /**
     * Mirrors disableSetting but enables through syncStatus with status 1.
     */
    private fun enableSetting(key: String) {
        val info = infos.find { it.key == key }
        info?.status = 1
        control.setStatus(key, 1)
        control.syncStatus(info!!.key, 1, info.mode)
        val value = control.getValue(key)
        info.value = value
    }

    /**
     * Throws if no entry has the key, because the cast refuses null.
     */
    private fun findInfo(key: String): VideoAssistantInfo {
        return infos.find { it.key == key } as VideoAssistantInfo
    }

    /**
     * Rapid repeat taps are ignored. The callback receives the view at once, while showPanel runs
     * 300 ms later.
     */
    private fun openPop(pos: Int) {
        if (CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            DebugLog.d("TipsUtil", "openPop is too fast")
            return
        }
        if (pos != -1) {
            if (infos[pos].badge == 1) {
                val info = infos[pos]
                val view = VideoDetailViewRealme(info, App.sContext, null, callback!!, pos)
                runDelayed(300L) { view.showPanel() }
                callback!!.onShow(view)
            }
        }
    }

    /**
     * Same effect as tapping the item's icon.
     */
    fun performItemClick(position: Int) {
        onItemClicked(position)
    }

    /**
     * Declared inner so its listeners can call the adapter's methods; bindingAdapterPosition may
     * be NO_POSITION, which both handlers check for.
     */
    inner class VideoAssistantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: CombinedImageView
        var label: TextView
        var backIcon: ImageView
        var container: LinearLayout

        init {
            icon = itemView.findViewById(R.id.img_icon)
            label = itemView.findViewById(R.id.text_label)
            backIcon = itemView.findViewById(R.id.video_back_ico)
            container = itemView.findViewById(R.id.video_item_ll)
            icon.setOnClickListener { _ ->
                onItemClicked(bindingAdapterPosition)
            }
            this.container.setOnClickListener { _ ->
                val pos = bindingAdapterPosition
                Log.d(TAG, "text_label")
                openPop(pos)
            }
        }
    }

    companion object {
        private const val TAG = "VideoAssistantAdapter"

        // Positions waiting to be refreshed, shared by all adapter instances.
        val updatePositions = ArrayList<Int>()
    }
}

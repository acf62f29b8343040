/*
 * View holder for the GT mode scene tile. Binding reads the current GT mode state and picks the
 * matching icon and text. A tap on the tile, its image, label or doubt icon first reports the view
 * type and adapterPosition to onSceneItemClick. The doubt icon then sends a video state, and every
 * other target flips GT mode to the opposite of its current value.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.oplus.smartsidebar.panelview.data.ViewType
import com.coloros.smartsidebar.R
import app.res.DrawableIds

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil

class SceneItemGtViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
    BaseUserViewHolder(itemView, viewType, setting) {

    private val sceneGTv: TextView by lazy { itemView.requireViewById<TextView>(R.id.txt) }
    private val sceneGtImg: ImageView by lazy { itemView.requireViewById<ImageView>(R.id.img) }
    private val sceneGtDoubt: ImageView by lazy { itemView.requireViewById<ImageView>(R.id.doubt) }
    /**
     * This is a no-op until the owner assigns it. It receives the view type and the adapter
     * position of the tapped tile.
     */
    var onSceneItemClick: (ViewType, Int) -> Unit = { _: ViewType, _: Int -> }

    init {
        // All four views share this holder as listener, so onClick tells them apart by view id.
        itemView.setOnClickListener(this)
        sceneGtDoubt.setOnClickListener(this)
        sceneGtImg.setOnClickListener(this)
        sceneGTv.setOnClickListener(this)
    }

    /**
     * The state is read fresh on every bind rather than passed in, so rebinding reflects the
     * current GT mode.
     */
    fun bindSceneGtData() {
        val isGtModeOn = GtUtil.isGTModeOn(itemView.context)
        DebugLog.d(TAG, "bindSceneGtData isGtModeOn = $isGtModeOn")
        if (isGtModeOn) {
            sceneGtImg.setImageResource(DrawableIds.ic_gt_mode_on)
            sceneGTv.setText(R.string.coloros_ep_gt_mode_open)
        } else {
            sceneGtImg.setImageResource(DrawableIds.ic_gt_mode_off)
            sceneGTv.setText(R.string.coloros_ep_gt_mode_close)
        }
    }

    override fun onClick(invoker: View?) {
        super.onClick(invoker)
        // If invoker is null, only the base handling runs.
        invoker ?: return
        when (invoker.id) {
            R.id.doubt -> {
                // adapterPosition is -1 (NO_POSITION) if the holder is no longer bound.
                // The doubt icon sends the video state instead of toggling.
                onSceneItemClick.invoke(viewType, adapterPosition)
                GtUtil.sendGtmodeVideoState(invoker.context)
            }
            R.id.img -> {
                onSceneItemClick.invoke(viewType, adapterPosition)
                // The state is read at tap time and inverted. For example, on becomes
                // switchGtMode(false). This method does not call bindSceneGtData afterward.
                val isOn = GtUtil.isGTModeOn(invoker.context)
                GtUtil.switchGtMode(invoker.context, !isOn)
            }
            R.id.txt -> {
                onSceneItemClick.invoke(viewType, adapterPosition)
                val isOn = GtUtil.isGTModeOn(invoker.context)
                GtUtil.switchGtMode(invoker.context, !isOn)
            }
            else -> {
                onSceneItemClick.invoke(viewType, adapterPosition)
                val isOn = GtUtil.isGTModeOn(invoker.context)
                GtUtil.switchGtMode(invoker.context, !isOn)
            }
        }
    }

    companion object {
        private const val TAG = "SceneItemGtViewHolder"
    }
}

/*
 * Binds one scene label to a row, setting its text at once and loading its icon through an
 * IImageDataHandler, and reports clicks as an index into the scene data. boundData records the
 * label last bound, so an icon that arrives after the holder was rebound to another label is
 * dropped. Subclasses such as GtHolder override onClick and reuse mTxt and mImg.
 */
package com.oplus.view.calvovo.scene

import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.utils.GtUtil
import com.oplus.view.utils.ResourceUtil
import tasks.runDelayed

open class SceneHolder(itemView: View, var onItemClick: (Int) -> Unit = {}) :
    RecyclerView.ViewHolder(itemView), OnClickListener {
    var mTxt: TextView? = null
    var mImg: ImageView? = null
    private var boundData: SceneLabelData? = null
    // Requested as both the icon's width and height.
    private val mImageWidth = ResourceUtil.getDimension(R.dimen.scene_item_icon_size)

    companion object {
        private const val TAG = "SceneHolder"
    }

    init {
        mTxt = itemView.findViewById(R.id.txt)
        mImg = itemView.findViewById(R.id.img)
        itemView.setOnClickListener(this)
    }

    fun bindData(sceneLabelData: SceneLabelData, handler: IImageDataHandler?) {
        DebugLog.d(TAG, "bind scene data ${sceneLabelData.getText()}")
        mTxt?.text = sceneLabelData.getText()
        boundData = sceneLabelData
        // Clears the old icon so a recycled row shows no previous image while the new one loads.
        mImg?.setImageDrawable(null)
        if (mImg != null && handler != null) {
            handler.getImageFromNetForScene(sceneLabelData, mImageWidth, mImageWidth) { icon, isNetResource ->
                if (isNetResource && icon != null) {
                    runDelayed {
                        // Identity check: if bindData ran again with another label before this
                        // runs, this late icon is skipped.
                        if (boundData === sceneLabelData) mImg?.setImageDrawable(icon)
                    }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        // Subtracts the GT rows the adapter puts first, matching its mapping; with two GT rows,
        // row 4 reports 2. When the holder has no position, adapterPosition is -1 and the index is
        // negative.
        val index = if (GtUtil.showGtView()) adapterPosition - GtUtil.getGtViewSize() else adapterPosition
        onItemClick(index)
    }
}

/*
 * Binds a RecyclerView item and reports its clicks. App labels get a label text and an icon loaded
 * asynchronously; other labels only set the title text. Each bind bumps a token, so image
 * callbacks from an earlier bind are dropped when the holder is reused. A touch records the
 * pointer's tool type before the click fires, and onClick passes the adapter position and that
 * type to onItemClick.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import androidx.core.graphics.drawable.toBitmap
import com.coloros.smartsidebar.R

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.runOnMainThread as runOnUIThread

open class AllAppRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
    View.OnLongClickListener, View.OnTouchListener {

    private var mImg: CombinedImageView? = null
    private var mLabel: TextView? = null
    private var mTitle: TextView? = null
    var onItemClick: (Int, Int) -> Unit
    var onItemLongClick: (RecyclerView.ViewHolder) -> Boolean
    private var clickType: Int = 0
    private var mBindToken = 0

    companion object {
        const val TAG = "AllAppRecyclerViewHolder"
    }

    fun bind(titleLabelData: TitleLabelData) {
        // The callback below compares against this counter, so only the latest bind's image is
        // applied. For example, bind A sets 1 and bind B sets 2; A's late callback then sees 1 !=
        // 2 and returns.
        val token = ++mBindToken
        if (titleLabelData is AppLabelData) {
            mImg?.let { imageView ->
                imageView.setImageDrawableAlias(DisplayUtil.getDefaultIcon().toBitmap())
                imageView.mDrawEditType = 0
                imageView.mEditDrawableAlpha = 1.0f
                ImageDataHandleImpl.getImageBitmap(titleLabelData, imageView.mImageWidth, imageView.mImageHeight) { assetName, scale, bitmap ->
                    runOnUIThread {
                        if (token != mBindToken) return@runOnUIThread
                        if (assetName != null) {
                            imageView.setImageAnimation(assetName, scale!!)
                        } else {
                            imageView.setImageDrawableAlias(bitmap)
                        }
                        imageView.isDrawClone = titleLabelData.isCloned()
                    }
                }
            }
            mLabel?.text = titleLabelData.text
        } else {
            mTitle?.text = titleLabelData.text
        }
    }

    override fun onClick(view: View?) {
        onItemClick.invoke(adapterPosition, clickType)
    }

    override fun onLongClick(view: View?): Boolean {
        return onItemLongClick.invoke(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            // On ACTION_DOWN the loop stops at the first stylus pointer, so clickType becomes
            // stylus. Otherwise it ends as the last pointer's tool type. Returning false lets the
            // view's own click and long-click handling still run.
            for (i in 0 until event.pointerCount) {
                val toolType = event.getToolType(i)
                if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    clickType = toolType
                    return false
                }
                clickType = toolType
            }
            return false
        }
        return false
    }

    init {
        mLabel = itemView.findViewById<TextView?>(R.id.text_label)
        mTitle = itemView.findViewById<TextView?>(R.id.tvTitle)
        onItemClick = { _, _ -> }
        onItemLongClick = { _ -> true }

        // The listeners sit on the whole item view, so a tap anywhere on the cell triggers the
        // callbacks.
        mImg = itemView.findViewById(R.id.img_icon)
        mLabel = itemView.findViewById(R.id.text_label)
        mTitle = itemView.findViewById(R.id.tvTitle)
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
        itemView.setOnTouchListener(this)
    }
}

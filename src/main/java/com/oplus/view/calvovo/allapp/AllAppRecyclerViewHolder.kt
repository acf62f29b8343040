/*
 * Binds one all-apps list row, which is either an app entry (icon plus label) or a section title,
 * and forwards clicks and long clicks to lambdas that the adapter assigns. For app rows, bind
 * shows a placeholder first and asks the image handler for the real icon. The callback may arrive
 * after the holder has been recycled, so each bind takes a new token and the callback checks it
 * before touching the view. Title rows get no icon and instead get a left padding computed from
 * the position.
 */
package com.oplus.view.calvovo.allapp

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.base.CombinedImageView
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.DataCache
import com.oplus.view.data.TitleLabelData
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.utils.ResourceUtil
import utils.runDelayed

open class AllAppRecyclerViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
    private var mLabel: TextView?
    private var mTitle: TextView?
    private var mImg: CombinedImageView?
    var onItemClick: (position: Int) -> Unit = {}
    var onItemLongClick: (h: RecyclerView.ViewHolder) -> Unit = {}
    /**
     * This counter increases on every bind, so it identifies the latest bind only. Async icon
     * callbacks compare against it.
     */
    private var mBindToken = 0

    init {
        mLabel = itemView.findViewById(R.id.text_label)
        mTitle = itemView.findViewById(R.id.tvTitle)
        mImg = itemView.findViewById(R.id.img_icon)
        mLabel = itemView.findViewById(R.id.text_label)
        mTitle = itemView.findViewById(R.id.tvTitle)
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
    }

    fun bind(titleLabelData: TitleLabelData, imageAdapter: IImageDataHandler?, position: Int) {
        // The value is captured per call, so a callback from an earlier bind sees a different
        // value and is dropped.
        val token = ++mBindToken
        if (titleLabelData is AppLabelData) {
            DebugLog.d(TAG, "bind data key ${titleLabelData.key} text ${titleLabelData.text}")
            mImg?.run {
                // The previous item's icon could still be showing on a recycled view, so the
                // placeholder and edit-state reset come first.
                setImageDrawableAlias(ResourceUtil.bitmapPlaceHolder)
                mDrawEditType = 0
                mEditDrawableAlpha = 1f
                imageAdapter?.getImageBitmap(titleLabelData, mImageWidth, mImageHeight) { assetName, scale, bitmap ->
                    runDelayed {
                        // The holder has been rebound since this request was made, and applying
                        // the result would put the wrong icon on the new item.
                        if (token != mBindToken) return@runDelayed
                        DebugLog.d(TAG, "bind data set img ${titleLabelData.key} text ${titleLabelData.text} $bitmap")
                        if (assetName != null) {
                            // This assumes the handler always supplies a non-null scale whenever
                            // it returns an asset name; otherwise this line throws.
                            setImageAnimation(assetName, scale!!)
                        } else {
                            setImageDrawableAlias(bitmap)
                        }
                        drawClone = titleLabelData.isCloned
                    }
                }
            }
            mLabel?.text = titleLabelData.text
            mLabel?.run {
                val lp = layoutParams as ViewGroup.LayoutParams
                // If no label height is cached, the label collapses to height 0.
                lp.height = DataCache.appLabelHeight ?: 0
                layoutParams = lp
            }
        } else {
            mTitle?.text = titleLabelData.text
            mLabel?.run {
                val lp = layoutParams as ViewGroup.LayoutParams
                lp.height = DataCache.appLabelHeight ?: 0
                layoutParams = lp
            }
            val imageSize = ResourceUtil.getDimension(R.dimen.item_title_margin_start)
            val imageMarginLeft =
                ResourceUtil.getDimension(R.dimen.user_panel_item_image_padding_left)

            // 手动调整标题文字的左偏移
            val marginStart = imageSize - (imageSize - position / 2 - imageMarginLeft)
            itemView.setPadding(marginStart.coerceAtLeast(0), 0, 0, 0)
        }
    }

    override fun onClick(v: View?) {
        // The position is read at click time rather than bind time, so it stays correct after
        // moves. It can be NO_POSITION if the holder is no longer bound.
        onItemClick(absoluteAdapterPosition)
    }

    override fun onLongClick(v: View?): Boolean {
        onItemLongClick(this)
        // Returning true consumes the gesture, so a long press does not also trigger onClick.
        return true
    }

    companion object {
        const val TAG = "AllAppRecyclerViewHolder"
    }
}

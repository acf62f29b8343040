/*
 * Binds one app entry of the panel to its icon and reports taps, long presses and the input tool
 * behind them. bindUserData shows a placeholder at once, then loads the real image asynchronously
 * and applies it on the UI thread as either an animation asset or a rounded bitmap. onTouch
 * records the tool type that onClick passes to onItemClick together with the adapter position.
 */
package com.oplus.holder

import a3.R
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runUi

class AppViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
    BaseUserViewHolder(itemView, viewType, setting), View.OnLongClickListener {
    val mUserImg by lazy { itemView.findViewById<CombinedImageView>(R.id.img_icon) }
    var onItemClick: (Int, Int) -> Unit = { _, _ -> }
    var onItemLongClick: (RecyclerView.ViewHolder) -> Unit = { }

    /**
     * Tool type from the last ACTION_DOWN, read by onClick; stays 0
     * (MotionEvent.TOOL_TYPE_UNKNOWN) until a touch arrives.
     */
    private var lastToolType: Int = 0
    /**
     * When set, the next bindUserData returns without touching the view and clears the flag, so
     * exactly one bind is skipped.
     */
    var skipNextBind = false
    /** Counts binds so a late icon load for an earlier item is ignored. */
    private var bindSeq = 0

    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
        itemView.setOnTouchListener(this)
    }

    fun bindUserData(userData: AppLabelData?, isEditMode: Boolean) {
        DebugLog.i("AppViewHolder", "bindUserData...userData ${userData?.text} $skipNextBind")
        if (skipNextBind) {
            skipNextBind = false
            return
        }
        if (userData != null) {
            mUserImg.mEnableShimmer = false
            mUserImg.mShimmerEndCallback = null
            mUserImg.contentDescription = userData.text
            // Placeholder and cleared shimmer state stop a recycled view from showing the previous
            // item while the new image loads.
            mUserImg.setImageDrawableAlias(ResourceUtil.getPlaceholderBitmap())
            mUserImg.mDrawEditType = 2
            mUserImg.mEditDrawableAlpha = if (isEditMode) 1f else 0f
            mUserImg.drawClone = userData.isDrawClonedIcon
            // The callback keeps its own number. After binds 3 and 4, bindSeq is 4, so bind 3's
            // late callback sees 3 != 4 and returns.
            val seq = ++bindSeq
            ImageDataHandleImpl.getImageBitmap(userData, mUserImg.mImageWidth, mUserImg.mImageHeight) { assetName, scale, bitmap ->
                runUi {
                    if (seq != bindSeq) return@runUi
                    // Shimmer runs only while the entry still needs its update reminder; the end
                    // callback resets that reminder and detaches itself, so it fires once.
                    mUserImg.mEnableShimmer =
                        CalvoVoUtils.isToolDesignUpdateShimmerRemind(userData.entryBean)
                    if (mUserImg.mEnableShimmer) {
                        mUserImg.mShimmerEndCallback = {
                            CalvoVoUtils.resetToolDesignUpdateShimmerRemind(userData.entryBean)
                            mUserImg.mShimmerEndCallback = null
                        }
                    }
                    // An asset name selects an animation, which needs a non-null scale; otherwise
                    // the bitmap gets 26-pixel rounded corners, and a null bitmap stays null.
                    if (assetName != null) mUserImg.setImageAnimation(assetName, scale!!) else mUserImg.setImageDrawableAlias(
                        bitmap?.let { it1 ->
                            this@AppViewHolder.createRoundedBitmap(
                                it1,
                                26F
                            )
                        }
                    )
                    DebugLog.i(
                        "AppViewHolder",
                        "bindUserData...mUserImg ${bitmap} assetName:${(assetName)}"
                    )
                }
            }
        }
    }

    /**
     * Paints the source through a clamped BitmapShader into a same-size ARGB_8888 bitmap, filling
     * only a rounded-rectangle path, so pixels outside the corners stay transparent.
     */
    fun createRoundedBitmap(originalBitmap: Bitmap, cornerRadius: Float): Bitmap {
        val roundedBitmap = Bitmap.createBitmap(
            originalBitmap.width,
            originalBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(roundedBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        val path = Path()
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(path, paint)
        return roundedBitmap
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Falls back to the holder's position when absoluteAdapterPosition is NO_POSITION.
        val adapterPosition = if (absoluteAdapterPosition == RecyclerView.NO_POSITION) {
            position
        } else
            absoluteAdapterPosition
        v?.apply {
            onItemClick(adapterPosition, lastToolType)
        }
    }

    override fun onLongClick(p0: View?): Boolean {
        // Returning true consumes every long press, so no click follows, but only USER_APP items
        // reach onItemLongClick.
        if (viewType == ViewType.USER_APP) {
            onItemLongClick(this)
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(p0: View, motionEvent: MotionEvent): Boolean {
        // Records the tool type only on ACTION_DOWN and returns false, so click and long-click
        // handling still run; a stylus pointer ends the loop, otherwise the last pointer's type is
        // kept.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                for (i in 0 until motionEvent.pointerCount) {
                    val type = motionEvent.getToolType(i)
                    if (type == MotionEvent.TOOL_TYPE_STYLUS) {
                        lastToolType = type
                        return false;
                    } else lastToolType = type
                }
            }
        }
        return false
    }

    companion object
}

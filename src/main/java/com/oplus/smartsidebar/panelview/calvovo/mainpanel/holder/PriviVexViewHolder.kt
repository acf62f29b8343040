/*
 * Binds the sidebar panel item of view type TRANSFER_DOCK_ENTER: its icon, its label visibility,
 * its divider and its press feedback, and it forwards taps to a callback. bindPriviVexEnterItem
 * drives each bind. updateShowAppIcon picks a foreground and a background drawable, then hands
 * them to updateForegroundIcon and updateBackgroundIcon, which place them by the panel's column
 * style. The views are looked up lazily from itemView and may be null, so every use goes through a
 * safe call.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.coloros.smartsidebar.R

import app.res.DrawableIds
import app.res.ViewIds
import feedback.PressFeedbackHelper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.isVisible

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper

class PriviVexViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) : BaseUserViewHolder(itemView, viewType, setting) {
    /**
     * Invoked by onSingleClick; the default does nothing, so taps have no effect until a caller
     * assigns it.
     */
    var onPriviVexEnterClick: (View) -> Unit = {}

    private val linerView by lazy {
        itemView.findViewById<View>(ViewIds.transfer_dock_item)
    }

    private val iconView by lazy {
        itemView.findViewById<AppCompatImageView>(ViewIds.transfer_dock_icon)
    }

    private val priviVexButtonText by lazy {
        itemView.findViewById<TextView>(ViewIds.transfer_dock_name)
    }

    private val priviVexDivider by lazy {
        itemView.findViewById<View>(ViewIds.transfer_dock_divider)
    }

    init {
        linerView?.setOnClickListener(this)
        // In single-column style the label takes the cached app label height; when the cache
        // returns null, the height from the layout is kept.
        if (!setting.isDualColumnStyle()) {
            priviVexButtonText?.apply {
                val params = layoutParams as ViewGroup.LayoutParams
                params.height = DataCache.getAppLabelHeight() ?: params.height
                layoutParams = params
            }
        }
    }

    /**
     * Returns early for a null view. Each bind sets a fresh listener, replacing the one from the
     * previous bind.
     */
    private fun initPressFeedback(view: View?) {
        val feedbackUtils = PressFeedbackHelper(view ?: return, 0)
        view?.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> feedbackUtils.setPressed(true)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL
                -> feedbackUtils.setPressed(false)
            }
            // Returning false leaves the event unconsumed, so the row's click listener still
            // receives the tap.
            false
        }
    }

    /**
     * Dual-column style puts the drawable behind the whole row and strips the icon's padding;
     * otherwise the icon is inset by the dimension padding and carries the drawable itself. The
     * other view's background is cleared, so only one of the two ever shows it.
     */
    private fun updateBackgroundIcon(drawable: Drawable? = null) {
        if (setting.isDualColumnStyle()) {
            iconView?.setPadding(0, 0, 0, 0)
            iconView?.background = null
            linerView?.background = drawable
        } else {
            iconView?.run {
                val padding = App.sContext.resources.getDimensionPixelSize(
                    R.dimen.transfer_dock_item_padding
                )
                setPadding(padding, padding, padding, padding)
            }
            iconView?.background = drawable
            linerView?.background = null
        }
    }

    /**
     * With isNeedPadding false the drawable is set as is. With true it is rasterised at its
     * intrinsic size, and a null drawable leaves the image unchanged.
     */
    private fun updateForegroundIcon(drawable: Drawable? = null, isNeedPadding: Boolean = false) {
        iconView?.run {
            if (isNeedPadding) {
                DebugLog.d("PriviVexViewHolder", "updateShowAppIcon: $drawable")
                drawable?.let {
                    val rect = it.bounds

                    // Render the drawable offscreen and clip it with its own alpha
                    val offscreenBitmap = Bitmap.createBitmap(
                        it.intrinsicWidth,
                        it.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    // Bounds must match the bitmap so that draw fills it; the original bounds are
                    // saved in rect and restored afterwards, since the drawable belongs to the
                    // caller.
                    it.setBounds(0, 0, offscreenBitmap.width, offscreenBitmap.height)
                    val offscreenCanvas = Canvas(offscreenBitmap)
                    it.draw(offscreenCanvas)
                    // A second rendering serves as an alpha mask; DST_IN keeps the already drawn
                    // pixels only where the mask has alpha, scaled by that alpha.
                    val maskBitmap = it.toBitmap()
                    val argbPaint = Paint()
                    argbPaint.isAntiAlias = true
                    argbPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                    offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, argbPaint)
                    it.setBounds(rect.left, rect.top, rect.right, rect.bottom)
                    setImageBitmap(offscreenBitmap)
                }
            } else {
                setImageDrawable(drawable)
            }
        }
    }

    private fun updateShowAppIcon() {
        val context = App.sContext
        val foregroundDrawable = context.getDrawable(
            DrawableIds.ic_transfer_dock_icon
        )
        val backgroundDrawable: Drawable?
        val isIndividualize = CalvoVoUtils.isIndividualizeDarkMode(context)
        DebugLog.d("PriviVexViewHolder", "updateBackgroundIcon individualize:$isIndividualize")
        // In individualized dark mode a different background shape is used.
        backgroundDrawable = if (isIndividualize) {
            context.getDrawable(
                DrawableIds.shape_file_bag_center_individualize_bg
            )
        } else {
            context.getDrawable(
                DrawableIds.shape_file_bag_enter_bg
            )
        }
        // With a custom theme, a themed icon that is an AdaptiveIconDrawable supplies its
        // foreground, which is masked, and its gradient colour, which is copied onto our
        // background shape. Any other result falls back to the plain resource icon.
        if (CalvoVoUtils.isCustomTheme(App.sContext)) {
            val bagDrawable = CalvoVoUtils.getPriviVexIcon(foregroundDrawable)
            (bagDrawable as? AdaptiveIconDrawable)?.run {
                updateForegroundIcon(foreground, true)
                if (background is GradientDrawable && backgroundDrawable is GradientDrawable) {
                    (backgroundDrawable as GradientDrawable).setColor((background as GradientDrawable).color)
                }

                updateBackgroundIcon(backgroundDrawable)
            } ?: let {
                updateForegroundIcon(foregroundDrawable, false)
                updateBackgroundIcon(backgroundDrawable)
            }
        } else {
            updateForegroundIcon(foregroundDrawable, isNeedPadding = false)
            updateBackgroundIcon(backgroundDrawable)
        }
    }

    private fun updateShowAppLabel() {
        // The dual-column style always shows the label, whatever the label setting.
        if (setting.isShowAppLabel() || setting.isDualColumnStyle()) {
            priviVexButtonText?.isVisible = true
        } else {
            priviVexButtonText?.isVisible = false
        }
    }

    fun bindPriviVexEnterItem() {
        DebugLog.d(TAG, "bindPriviVexEnterItem")
        // Other view types leave the item untouched.
        if (viewType == ViewType.TRANSFER_DOCK_ENTER) {
            // Visibility and alpha are set to fully shown on every bind.
            itemView.isVisible = true
            itemView.alpha = 1f
            updateShowAppIcon()
            updateShowAppLabel()
            initPressFeedback(linerView)
            // The divider is hidden when a recent-file entry or recent app data is shown.
            // Otherwise it is shown, with its top margin computed from the current setting.
            if (setting.isShowRecentFileEnter() || setting.isShowRecentAppData()) {
                priviVexDivider?.isVisible = false
            } else {
                priviVexDivider?.isVisible = true
                priviVexDivider?.run {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin =
                        MainPanelSizeHelper.getPriviVexDividerMarginTop(
                            setting
                        )
                    this.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Runs when the row, registered in init with this holder as its click listener, is tapped; it
     * passes the tapped view to the callback.
     */
    override fun onSingleClick(v: View) {
        onPriviVexEnterClick.invoke(v)
    }

    companion object {
        private const val TAG = "PriviVexViewHolder"
    }
}

/*
 * Empty-state panel that hosts an inflated animation view above an inflated message block, and
 * measures and positions both itself. updateForPageType picks a light or dark animation asset and
 * the label, tips and content description for the image, document or other-file page. onMeasure
 * shrinks the animation by 0.6 when either side is under its threshold. onLayout then either
 * stacks the animation over the message around 45% of the height, or moves the animation
 * off-screen and places the message at the center or below the anchor distance. The panel starts
 * INVISIBLE, so a caller must show it.
 */
package com.oplus.smartsidebar.panelview.filebag.view.custom

import com.coloros.smartsidebar.R

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.utils.ResourceUtil

class EmptyPage(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /**
     * Inflated with no parent, so layout params from the XML root are not applied; this group
     * measures and lays out both children itself.
     */
    val animationView = LayoutInflater.from(context).inflate(
        R.layout.layout_empty_animation_view, null, false
    ) as EffectiveAnimationView

    val messageView = LayoutInflater.from(context).inflate(
        R.layout.layout_empty_message_view, null, false
    ) as View
    val messageText: TextView = messageView.findViewById(ViewIds.message)
    val tipsText: TextView = messageView.findViewById(ViewIds.message_tips_explain)
    /**
     * Gap added below the anchor distance when the message is placed under an anchor in the
     * compact layout.
     */
    val headerMargin = ResourceUtil.getDimensionInt(R.dimen.empty_header_margin)
    /**
     * 0 means the message is centered vertically; any other value puts its top at anchorDistance +
     * headerMargin. It is read only in onLayout, and setting it does not request a layout, so it
     * takes effect on the next layout pass.
     */
    private var anchorDistance = 0

    fun setAnchorDistance(distance: Int) {
        anchorDistance = distance
    }

    init {
        addView(animationView)
        addView(messageView)
        this.visibility = INVISIBLE
        // Stops the system force-dark pass from recoloring this panel, because updateForPageType
        // already picks dark assets by itself.
        setForceDarkAllowed(false)
    }

    /**
     * A null tips value clears the tips line.
     */
    fun setMessage(message: String, tips: String?) {
        messageText.text = message
        tipsText.text = tips
    }

    fun updateForPageType(pageType: PageType) {
        // Uses the app context's configuration rather than this view's. Only UI_MODE_NIGHT_NO
        // counts as light, so an undefined night mode also gets the dark assets.
        val isLightMode =
            (App.sContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
        // Page types not listed below leave the animation, texts and description unchanged.
        when (pageType) {
            PageType.IMAGE_PAGE -> {
                if (isLightMode) {
                    setAnimation(EMPTY_DATA_IMAGE_LIGHT_LOTTIE)
                } else {
                    setAnimation(EMPTY_DATA_IMAGE_DARK_LOTTIE)
                }
                setMessage(
                    ResourceUtil.getStringRes(StringIds.file_bag_no_picture_label),
                    ResourceUtil.getStringRes(StringIds.only_images_added_in_thirty_days_shown)
                )
                // The label and tips are joined with no separator to form the spoken description.
                contentDescription =
                    ResourceUtil.getStringRes(StringIds.file_bag_no_picture_label) + ResourceUtil.getStringRes(
                        StringIds.only_images_added_in_thirty_days_shown
                    )
            }
            PageType.DOC_PAGE -> {
                if (isLightMode) {
                    setAnimation(EMPTY_DATA_DOC_LIGHT_LOTTIE)
                } else {
                    setAnimation(EMPTY_DATA_DOC_DARK_LOTTIE)
                }
                setMessage(
                    ResourceUtil.getStringRes(StringIds.file_bag_no_documents_label),
                    ResourceUtil.getStringRes(StringIds.only_document_added_in_thirty_days_shown)
                )
                contentDescription =
                    ResourceUtil.getStringRes(StringIds.file_bag_no_documents_label) + ResourceUtil.getStringRes(
                        StringIds.only_document_added_in_thirty_days_shown
                    )
            }
            PageType.OTHER_FILE_PAGE -> {
                if (isLightMode) {
                    setAnimation(EMPTY_DATA_FILE_LIGHT_LOTTIE)
                } else {
                    setAnimation(EMPTY_DATA_FILE_DARK_LOTTIE)
                }
                setMessage(
                    ResourceUtil.getStringRes(StringIds.file_bag_no_file_label),
                    ResourceUtil.getStringRes(StringIds.only_files_added_in_thirty_days_shown)
                )
                contentDescription =
                    ResourceUtil.getStringRes(StringIds.file_bag_no_file_label) + ResourceUtil.getStringRes(
                        StringIds.only_files_added_in_thirty_days_shown
                    )
            }
            else -> {}
        }
    }

    fun startAnimation() {
        animationView.v()
    }

    fun stopAnimation() {
        animationView.u()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val animationViewHeightMinThreshold =
            ResourceUtil.getDimensionInt(R.dimen.file_bag_empty_page_height_min_threshold)
        val centerX = measuredWidth / 2
        val centerY = measuredHeight / 2
        val messageViewHalfMeasureWidth = messageView.measuredWidth / 2
        val messageViewHalfMeasureHeight = messageView.measuredHeight / 2
        val animationViewHalfMeasureWidth = animationView.measuredWidth / 2
        // Shows the animation only when the panel is taller than the minimum threshold and the
        // layout is not the phone layout.
        if (measuredHeight > animationViewHeightMinThreshold && !ResourceUtil.isPhoneLayout()) {
            val animationViewScalofHeight = 0.45f
            val totalHeight = animationView.measuredHeight + messageView.measuredHeight
            // Centers the animation-plus-message pair on 45% of the height. For example, with
            // height 1000, animation 300 and message 100, top = 450 − 200 = 250. The animation
            // then spans 250..550 and the message 550..650.
            val animationViewTopLocation =
                (measuredHeight * animationViewScalofHeight).toInt() - (totalHeight / 2)
            val animationViewBottomLocation = animationViewTopLocation + animationView.measuredHeight
            animationView.layout(
                centerX - animationViewHalfMeasureWidth,
                animationViewTopLocation,
                centerX + animationViewHalfMeasureWidth,
                animationViewBottomLocation
            )
            val messageViewBottomLocation = animationViewBottomLocation + messageView.measuredHeight
            messageView.layout(
                centerX - messageViewHalfMeasureWidth,
                animationViewBottomLocation,
                centerX + messageViewHalfMeasureWidth,
                messageViewBottomLocation
            )
        } else {    //手机去掉动画
            val messageViewTopLocation: Int
            val messageViewBottomLocation: Int
            val messageViewLeftLocation: Int
            val messageViewRightLocation: Int
            // Centered case: with height 800 and message height 100, the message spans 350..450.
            if (anchorDistance == 0) {
                messageViewTopLocation = centerY - messageViewHalfMeasureHeight
                messageViewBottomLocation = centerY + messageViewHalfMeasureHeight
                messageViewLeftLocation = centerX - messageViewHalfMeasureWidth
                messageViewRightLocation = centerX + messageViewHalfMeasureWidth
            } else {
                // Anchored case: with anchor 120 and headerMargin 24, the message top is 144.
                messageViewTopLocation = anchorDistance + headerMargin
                messageViewBottomLocation = messageViewTopLocation + messageView.measuredHeight
                messageViewLeftLocation = centerX - messageViewHalfMeasureWidth
                messageViewRightLocation = centerX + messageViewHalfMeasureWidth
            }
            messageView.layout(
                messageViewLeftLocation,
                messageViewTopLocation,
                messageViewRightLocation,
                messageViewBottomLocation
            )
            // Places the animation wholly above and left of the panel's bounds, so it stays
            // measured but draws nothing visible.
            animationView.layout(
                -animationView.measuredWidth,
                -animationView.measuredHeight,
                0,
                0
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec sizes whatever their mode, so the parent must pass bounded sizes.
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val windDowEnoughThreshold =
            ResourceUtil.getDimensionInt(R.dimen.file_bag_empty_page_width_threshold)
        val heightEnoughThreshold =
            ResourceUtil.getDimensionInt(R.dimen.file_bag_empty_page_height_max_threshold)
        val emptyWidth = ResourceUtil.getDimensionInt(R.dimen.file_bag_empty_image_width)
        val emptyHeight = ResourceUtil.getDimensionInt(R.dimen.file_bag_empty_image_height)
        val newEmptyWidth: Int
        val newEmptyHeight: Int
        val scalarRatio = 0.6f
        // Shrinks the animation when either side is short. For example, a 200×160 image size
        // becomes 120×96.
        if (height < heightEnoughThreshold || width < windDowEnoughThreshold) {
            newEmptyWidth = (emptyWidth * scalarRatio).toInt()
            newEmptyHeight = (emptyHeight * scalarRatio).toInt()
        } else {
            newEmptyWidth = emptyWidth
            newEmptyHeight = emptyHeight
        }

        animationView.measure(
            View.MeasureSpec.makeMeasureSpec(newEmptyWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(newEmptyHeight, View.MeasureSpec.EXACTLY)
        )
        // The message may use up to the whole panel size, and it wraps within it.
        messageView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        )
        setMeasuredDimension(width, height)
    }

    fun setAnimation(assetName: String) {
        this.animationView.setAnimation(assetName)
    }

    fun setImageDrawable(drawable: Drawable) {
        this.animationView.setImageDrawable(drawable)
    }

    companion object {
        const val EMPTY_DATA_IMAGE_LIGHT_LOTTIE = "empty_Images_light.json"
        const val EMPTY_DATA_DOC_LIGHT_LOTTIE = "search_results-light.json"
        const val EMPTY_DATA_FILE_LIGHT_LOTTIE = "empty_file_light.json"
        const val EMPTY_DATA_IMAGE_DARK_LOTTIE = "empty_Images_dark.json"
        const val EMPTY_DATA_DOC_DARK_LOTTIE = "search_results-dark.json"
        const val EMPTY_DATA_FILE_DARK_LOTTIE = "empty_file_dark.json"
    }
}

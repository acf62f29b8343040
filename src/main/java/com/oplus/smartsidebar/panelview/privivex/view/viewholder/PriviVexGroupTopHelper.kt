/*
 * Fills the top card of a stacked group item with one stored record and styles the stack behind
 * it. bindTopView picks a text, image, video or file layout from an integer type code and shows
 * that layout's views. setTopViewBackground sets the stack's padding and background from a
 * position value. The two calls are independent, and neither one hides views that another layout
 * made visible.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import com.coloros.smartsidebar.R

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.res.ColorResources
import app.res.DrawableIds
import app.res.ViewIds
import app.util.ImageLoadUtil
import app.util.TimeUtil
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.filebag.appimageloader.ApplicationInfoImageLoader
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.filebag.utils.FileIconCache
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import com.oplus.smartsidebar.utils.ResourceUtil

class PriviVexGroupTopHelper(itemView: View) {
    /**
     * Each lazy lookup runs on first access and the result is kept for the helper's lifetime. An
     * id missing from the item view leaves the field null, so calls made through ?. on it are
     * skipped.
     */
    private val nameView: TextView? by lazy { itemView.findViewById(ViewIds.file_name) }

    private val timeView: TextView? by lazy { itemView.findViewById(ViewIds.file_time) }

    private val iconView: ImageView? by lazy { itemView.findViewById(ViewIds.file_icon) }
    private val imageView: ImageView? by lazy { itemView.findViewById(ViewIds.file_img) }

    private val videoImgView: ImageView? by lazy { itemView.findViewById(ViewIds.video_img) }
    private val durationView: TextView? by lazy { itemView.findViewById(ViewIds.recent_video_time) }

    private val contentView: TextView? by lazy { itemView.findViewById(ViewIds.clip_content) }
    private val textTimeView: TextView? by lazy { itemView.findViewById(ViewIds.clip_time) }

    /**
     * Unlike the lazy views above, the stack container, layer distance and both drawables are
     * resolved once when the helper is constructed.
     */
    private val fileStackContent: FrameLayout? = itemView.findViewById(ViewIds.fileStackContent)
    private val stackLayerHeight: Int =
        ResourceUtil.getDimensionInt(R.dimen.transfer_dock_item_stacking_layer_distance)

    private val middleBack: Drawable? = itemView.context.getDrawable(DrawableIds.icon_middle_bac)
    private val bottomBack: Drawable? = itemView.context.getDrawable(DrawableIds.icon_bottom_bac)

    private fun bindFileItemView(info: PriviVexFileInfo?) {
        if (info == null) {
            return
        }

        nameView?.visibility = View.VISIBLE
        timeView?.visibility = View.VISIBLE
        iconView?.visibility = View.VISIBLE

        nameView?.text = info.fileName
        // The update time is preferred and the create time is the fallback. If both are null, the
        // time text is set to null.
        timeView?.text = info.updateTime?.let { TimeUtil.formatDateTime(it) } ?: info.createTime?.let {
            TimeUtil.formatDateTime(it)
        }
        // 64 is the file flag for local APK files
        if (info.mimeType == "application/vnd.android.package-archive" || (info.locationType == 1 &&
                MimeTypeHelper.getFileFlag(info.localPath) == 64)) {
            // APKs get an app-info icon in two cases: by MIME type, or when a file with location
            // type 1 has file flag 64. This branch dereferences iconView with !!, so unlike the
            // other branches it needs the icon view to exist.
            ApplicationInfoImageLoader.sInstance.displayFileIcon(info, iconView!!)
        } else {
            // All other files get a generic icon looked up in the cache by their file flag.
            iconView?.setImageDrawable(
                FileIconCache.getFileIcon(
                    App.sContext,
                    MimeTypeHelper.getFileFlag((info.localPath))
                )
            )
        }
    }

    private fun bindImageItemView(info: PriviVexFileInfo?) {
        if (info == null) {
            return
        }
        imageView?.let {
            // When localPath is null, only clear runs and no image is loaded.
            ImageLoadUtil.clear(it)
            // The view's current width and height are passed as the load size.
            info.localPath?.let { localPath ->
                ImageLoadUtil.loadFile(
                    it.width,
                    it.height,
                    localPath,
                    it,
                    placeholderResId = ColorResources.file_bag_image_item_bg_color
                )
            }
        }
    }

    private fun bindVideoItemView(info: PriviVexFileInfo?) {
        if (info == null) {
            return
        }
        videoImgView?.visibility = View.VISIBLE
        durationView?.visibility = View.VISIBLE

        // The duration is read from the JSON in fileContent. A null fileContent or a null duration
        // formats as 0L.
        durationView?.text = TimeUtil.formatDuration(
            info.fileContent?.let {
                it.fromJson<TransferContentInfo>(
                    TransferContentInfo::class.java
                )
            }?.duration ?: 0L
        )
        videoImgView?.let {
            // As with the image layout, the old image is cleared first. Here no placeholder is
            // passed to the load.
            ImageLoadUtil.clear(it)
            info.localPath?.let { localPath ->
                ImageLoadUtil.loadFile(
                    it.width,
                    it.height,
                    localPath,
                    it
                )
            }
        }
    }

    private fun bindTextItemView(info: PriviVexFileInfo?) {
        if (info == null) {
            return
        }
        contentView?.visibility = View.VISIBLE

        contentView?.let {
            // A null fileContent or a null content field shows an empty string.
            val content = info.fileContent?.let { fileContent ->
                fileContent.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
            }?.content ?: ""
            it.text = content
        }
        // Unlike the file layout, only updateTime is used here, with no create-time fallback.
        textTimeView?.text = info.updateTime?.let { TimeUtil.formatDateTime(it) }
    }

    fun bindTopView(info: PriviVexFileInfo?, type: Int) {
        // Type codes map as follows: 16 is text, 14 is image, 15 is video and 17 is file. Any
        // other value binds nothing.
        when (type) {
            16 -> bindTextItemView(info)
            14 -> bindImageItemView(info)
            15 -> bindVideoItemView(info)
            17 -> bindFileItemView(info)
        }
    }

    fun setTopViewBackground(position: Int, backgroundView: View) {
        // Position 2 gets the middle background and a bottom padding of two layers. Every other
        // position gets the bottom background and three layers. For example, a layer distance of 8
        // gives a bottom padding of 16 or 24, with 8 on the other sides.
        if (position == 2) {
            fileStackContent?.setPadding(
                stackLayerHeight,
                stackLayerHeight,
                stackLayerHeight,
                stackLayerHeight * 2
            )
            backgroundView.background = middleBack
        } else {
            fileStackContent?.setPadding(
                stackLayerHeight,
                stackLayerHeight,
                stackLayerHeight,
                stackLayerHeight * 3
            )
            backgroundView.background = bottomBack
        }
    }
}

/*
 * Binds a recent-file row from a FileViewData using the same type-to-filler mapping as the
 * file-bag item holder: 1 for name, time and icon, 2 for image thumbnail, 3 for video duration and
 * thumbnail. Its views are mostly looked up as nullable, so a layout that lacks one of them skips
 * that part of the binding. The image load passes a colour resource as placeholderResId, and the
 * video duration goes into recent_video_time. It has no checkbox margin handling, and closePanel
 * closes the user panel held by ViewDataHandlerImpl.
 */
package com.oplus.smartsidebar.panelview.filebag.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.appimageloader.ApplicationInfoImageLoader
import app.model2.MediaItem as RecentFileBean
import com.oplus.smartsidebar.panelview.filebag.utils.FileIconCache
import app.panelview.model.FileViewData
import app.panelview.model.ViewData
import app.res.ColorResources
import app.res.ViewIds
import app.util.ImageLoadUtil
import app.util.TimeUtil

class RecentFileItemViewHolder(itemView: View, docViewType: Int) :
    AbsItemViewHolder(itemView, docViewType) {

    private fun bindFileInfo(data: FileViewData?) {
        if (data != null) {
            val sizeText = itemView.findViewById<TextView?>(ViewIds.file_name)
            val sepTime = itemView.findViewById<TextView?>(ViewIds.file_time)
            // The icon is the only view here declared non-null; the other views are nullable.
            val fileIcon: ImageView = itemView.findViewById(ViewIds.file_icon)
            sizeText?.text = data.fileBean.displayName
            sepTime?.text = TimeUtil.formatDateTime(data.fileBean.dateModified)
            // Media type 64 uses the app-icon loader; any other type takes its drawable from
            // FileIconCache.
            if (data.fileBean.mediaType == 64) {
                ApplicationInfoImageLoader.sInstance.displayAppIcon(data.fileBean, fileIcon)
            } else {
                fileIcon?.setImageDrawable(
                    FileIconCache.getFileIcon(
                        App.sContext, data.fileBean.mediaType
                    )
                )
            }
        }
    }

    private fun bindImage(data: FileViewData?) {
        if (data != null) {
            val fileImg: ImageView? = itemView.findViewById(ViewIds.file_img)
            if (fileImg != null) {
                ImageLoadUtil.clear(fileImg)
                val width = fileImg.width
                val height = fileImg.height
                // Unlike the video load below, this call passes a placeholder colour resource for
                // the image.
                ImageLoadUtil.loadFile(
                    width,
                    height,
                    (data.fileBean as RecentFileBean).absolutePath,
                    fileImg,
                    placeholderResId = ColorResources.file_bag_image_item_bg_color
                )
            }
        }
    }

    private fun bindVideo(data: FileViewData?) {
        if (data != null) {
            val videoImg: ImageView? = itemView.findViewById(ViewIds.video_img)
            val videoTime: TextView? = itemView.findViewById(ViewIds.recent_video_time)
            // The cast applies to this statement only; later uses of data.fileBean in this method
            // read it as the smart-cast MediaItem.
            videoTime?.text = TimeUtil.formatDuration((data.fileBean as RecentFileBean).duration)
            if (videoImg != null) {
                ImageLoadUtil.clear(videoImg)
                ImageLoadUtil.loadFile(
                    videoImg.width,
                    videoImg.height,
                    data.fileBean.absolutePath,
                    videoImg
                )
            }
        }
    }

    /**
     * Non-FileViewData input becomes null, so the selected filler does nothing, and types other
     * than 1..3 receive only the base binding.
     */
    override fun bindData(data: ViewData, type: Int) {
        super.bindData(data, type)
        if (type == 1) {
            val fileData = if (data is FileViewData) data else null
            bindFileInfo(fileData)
        }
        if (type == 2) {
            val fileData = if (data is FileViewData) data else null
            bindImage(fileData)
        }
        if (type == 3) {
            val fileData = if (data is FileViewData) data else null
            bindVideo(fileData)
        }
    }

    override fun closePanel() {
        // If mPanelMainView is null, nothing is closed.
        ViewDataHandlerImpl.mPanelMainView?.closeUserPanel()
    }

}

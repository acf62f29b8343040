/*
 * Binds one file-bag item row from a FileViewData and switches how much room its name label leaves
 * for the checkbox. bindData runs the base binding first, then uses the type argument to pick one
 * of three fillers: 1 sets name, modified time and icon, 2 loads an image thumbnail, and 3 sets a
 * video's duration and thumbnail. The name's end margin only changes when docViewType is 1. init
 * sets it from the DragState, and the checkbox animation callbacks change it on the way in and out
 * of the checked state. closePanel closes the file-bag panel without animation.
 */
package com.oplus.smartsidebar.panelview.filebag.view.viewholder

import com.coloros.smartsidebar.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.filebag.appimageloader.ApplicationInfoImageLoader
import app.model2.MediaItem as RecentFileBean
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.utils.FileIconCache
import com.oplus.smartsidebar.panelview.filebag.view.operation.DragState
import com.oplus.smartsidebar.utils.ResourceUtil
import app.panelview.model.FileViewData
import app.panelview.model.ViewData
import app.res.ViewIds
import app.util.ImageLoadUtil
import app.util.TimeUtil

class FileItemViewHolder(itemView: View, docViewType: Int) :
    AbsItemViewHolder(itemView, docViewType) {

    companion object {
    }

    /**
     * A null data leaves the row as it was; otherwise all three views are fetched with !!, so a
     * layout missing any of these ids throws here.
     */
    private fun bindFileInfo(data: FileViewData?) {
        if (data != null) {
            val sizeText = itemView.findViewById<TextView>(ViewIds.file_name)!!
            val sepTime = itemView.findViewById<TextView>(ViewIds.file_time)!!
            val fileIcon = itemView.findViewById<ImageView>(ViewIds.file_icon)!!
            sizeText.text = data.fileBean.displayName
            sepTime.text = TimeUtil.formatDateTime(data.fileBean.dateModified)
            // Media type 64 goes to the app-icon loader; every other type gets a drawable from
            // FileIconCache keyed by that type.
            if (data.fileBean.mediaType == 64) {
                ApplicationInfoImageLoader.sInstance.displayAppIcon(data.fileBean, fileIcon)
            } else {
                fileIcon.setImageDrawable(
                    FileIconCache.getFileIcon(
                        App.sContext,
                        data.fileBean.mediaType
                    )
                )
            }
        }
    }

    /**
     * If the layout has no file_img view, this returns without doing anything.
     */
    private fun bindImage(data: FileViewData?) {
        if (data != null) {
            val fileImg: ImageView? = itemView.findViewById(ViewIds.file_img)
            if (fileImg != null) {
                // Clearing runs before every load because the same holder is rebound to different
                // items as the list scrolls.
                ImageLoadUtil.clear(fileImg)
                // These are the view's current laid-out size, which Android reports as 0 before
                // the first layout pass; they are passed to loadFile unchanged.
                val width = fileImg.width
                val height = fileImg.height
                // The cast to the MediaItem alias throws ClassCastException if fileBean is any
                // other type.
                ImageLoadUtil.loadFile(width, height, (data.fileBean as RecentFileBean).absolutePath, fileImg)
            }
        }
    }

    private fun bindVideo(data: FileViewData?) {
        if (data != null) {
            val videoImg: ImageView = itemView.findViewById(ViewIds.video_img)
            val videoTime: TextView = itemView.findViewById(ViewIds.file_video_time)
            videoTime.text = TimeUtil.formatDuration((data.fileBean as RecentFileBean).duration)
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
     * Data that is not a FileViewData becomes null, so the helper it reaches does nothing; a type
     * outside 1..3 gets only the base binding, e.g. type 2 with a FileViewData reaches bindImage
     * alone.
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
        FileBagController.closeFileBagPanel(needAnim = false, releaseDelay = true)
    }

    /**
     * For any docViewType other than 1 this does nothing. Replacing layoutParams, rather than only
     * mutating them, is what makes the view apply the new margin; the cast throws if the label is
     * not inside a ConstraintLayout.
     */
    private fun updateNameMargin(isDrag: Boolean) {
        if (docViewType == 1) {
            val fileText: View? = itemView.findViewById<TextView>(ViewIds.file_name)
            if (isDrag) {
                if (fileText != null) {
                    val layoutParams =
                        fileText.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginEnd =
                        ResourceUtil.getDimensionInt(R.dimen.file_bag_file_item_checked_margin_end)
                    fileText.layoutParams = layoutParams
                }
            } else {
                if (fileText != null) {
                    val layoutParams =
                        fileText.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginEnd =
                        ResourceUtil.getDimensionInt(R.dimen.file_bag_file_item_text_margin_end)
                    fileText.layoutParams = layoutParams
                }
            }
        }
    }

    override fun init(selectState: DragState) {
        super.init(selectState)
        // Any non-zero state counts as checked, e.g. state 0 restores the normal text margin and
        // state 1 applies the checked margin.
        val isChecked = selectState.state != 0
        updateNameMargin(isChecked)
    }


    override fun onCheckBoxAnimationEnd(isChecked: Boolean) {
        super.onCheckBoxAnimationEnd(isChecked)
        // Unchecking restores the margin only once the animation has ended, so the checked margin
        // stays in place while the checkbox animates out.
        if (!isChecked) {
            updateNameMargin(isChecked)
        }
    }

    override fun onCheckBoxAnimationStart(isChecked: Boolean) {
        super.onCheckBoxAnimationStart(isChecked)
        // Checking applies the wider margin as the animation starts, so it is set for the whole
        // time the checkbox animates in.
        if (isChecked) {
            updateNameMargin(isChecked)
        }
    }
}

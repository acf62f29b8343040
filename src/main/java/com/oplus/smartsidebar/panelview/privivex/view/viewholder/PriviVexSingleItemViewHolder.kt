/*
 * Fills one transfer list row from a ViewData item, choosing what to show by the numeric view
 * type. bindData first runs the parent's binding, then casts the item to the matching transfer
 * data class and sends it to a binder for files, images, videos, text clips or deep links. Each
 * child view is looked up lazily on first access, so a row resolves only the ids its binder
 * touches. Link metadata and video or text content arrive as JSON strings on fileInfo and are
 * parsed during binding.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import andes.oplus.transmitFileKit.pojo.LinkInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.filebag.appimageloader.ApplicationInfoImageLoader
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.filebag.utils.FileIconCache
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferDeepLinkData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferFileData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferTextData
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import app.panelview.model.ViewData
import app.res.ColorResources
import app.res.DrawableIds
import app.res.ViewIds
import app.util.ImageLoadUtil
import app.util.TimeUtil

class PriviVexSingleItemViewHolder(
    itemView: View,
    viewType: Int
) : PriviVexCloudViewHolder(itemView, viewType) {

    companion object {
        const val TAG = "PriviVexSingleItemViewHolder"
    }

    private val linkTitle: TextView by lazy {
        itemView.findViewById<TextView>(ViewIds.link_title)!!
    }

    private val linkDetail: TextView by lazy {
        itemView.findViewById<TextView>(ViewIds.link_detail)!!
    }

    private val linkUrl: ImageView? by lazy {
        itemView.findViewById<ImageView>(ViewIds.link_url)!!
    }

    private val nameView: TextView by lazy {
        itemView.findViewById<TextView>(ViewIds.file_name)!!
    }

    private val timeView: TextView by lazy {
        itemView.findViewById<TextView>(ViewIds.file_time)!!
    }

    private val iconView: ImageView by lazy {
        itemView.findViewById<ImageView>(ViewIds.file_icon)!!
    }

    private val imageView: ImageView? by lazy {
        itemView.findViewById<ImageView>(ViewIds.file_img)!!
    }

    private val imgView: ImageView? by lazy {
        itemView.findViewById<ImageView>(ViewIds.video_img)!!
    }

    private val durationView: TextView by lazy {
        itemView.findViewById<TextView>(ViewIds.recent_video_time)!!
    }

    private val contentView: TextView? by lazy {
        itemView.findViewById<TextView>(ViewIds.clip_content)!!
    }

    private val clipTimeView: TextView? by lazy {
        itemView.findViewById<TextView>(ViewIds.clip_time)!!
    }

    /**
     * The owner sets this; closePanel always passes false. The default does nothing, so closing an
     * unconnected holder is harmless.
     */
    var closePanelCallback: (canShowMissBackAnim: Boolean) -> Unit = {}

    private fun bindDeepLink(deepLinkData: TransferDeepLinkData) {
        val imgUrl: String
        val title: String
        val link: String?
        if (deepLinkData.fileInfo.linkSource.isNullOrEmpty()) {
            title = ""
            link = ""
            imgUrl = ""
        } else {
            val linkInfo = deepLinkData.fileInfo.linkSource?.let {
                it.fromJson<LinkInfo>(LinkInfo::class.java)
            }
            title = linkInfo?.title ?: ""
            link = linkInfo?.link ?: ""
            imgUrl = linkInfo?.imgUrl ?: ""
        }
        // A blank title puts the link text in the title line and clears the detail line. For
        // example, title "" and link "x" show "x" as the title.
        if (title.isBlank()) {
            linkTitle.text = link
            linkDetail.text = ""
        } else {
            linkTitle.apply {
                text = title
            }
            linkDetail.apply {
                text = link
            }
        }
        linkUrl?.apply {
            // The image is cleared before loading because holders are reused for other items. The
            // placeholder and the error image are the same deep-link drawable.
            ImageLoadUtil.clear(this)
            ImageLoadUtil.load(this, linkUri = imgUrl ?: "", placeholderResId = DrawableIds.ic_deep_link_item, errorResId = DrawableIds.ic_deep_link_item)
        }
    }

    private fun bindRecentFile(data: TransferFileData) {
        nameView.text = data.fileInfo.fileName
        // The update time is used first, and the create time is the fallback. If both are null,
        // the text is set to null.
        timeView.text = data.fileInfo.updateTime?.let { TimeUtil.formatDateTime(it.toLong()) }
            ?: data.fileInfo.createTime?.let { TimeUtil.formatDateTime(it.toLong()) }
        // Application packages are shown with their app icon, everything else with a file type icon
        if (data.fileInfo.mimeType == "application/vnd.android.package-archive" ||
            (data.fileInfo.locationType == 1 && MimeTypeHelper.getFileFlag(data.fileInfo.localPath) == 64)) {
            ApplicationInfoImageLoader.sInstance.displayFileIcon(data.fileInfo, iconView)
        } else {
            // Any other file gets a cached type icon, keyed by the file flag taken from its local
            // path.
            iconView.setImageDrawable(
                FileIconCache.getFileIcon(App.sContext, MimeTypeHelper.getFileFlag(data.fileInfo.localPath))
            )
        }
    }

    private fun bindRecentImage(data: TransferFileData) {
        imageView?.apply {
            ImageLoadUtil.clear(this)
            // With a null local path nothing is loaded, so the view stays cleared. The load is
            // sized from the view's current width and height.
            data.fileInfo.localPath?.let {
                ImageLoadUtil.loadFile(width, height, it,
                        this,
                        placeholderResId = ColorResources.file_bag_image_item_bg_color)
            }
        }
    }

    private fun bindRecentVideo(data: TransferFileData) {
        val transferContentInfo =  data.fileInfo.fileContent?.let {
            it.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
        }
        // If fileContent or its duration is missing, the label shows a formatted 0L.
        durationView.text = TimeUtil.formatDuration(transferContentInfo?.duration ?: 0L)
        imgView?.apply {
            ImageLoadUtil.clear(this)
            data.fileInfo.localPath?.let {
                ImageLoadUtil.loadFile(width, height, it,
                    this)
            }
        }
    }

    private fun bindTextData(data: TransferTextData) {
        contentView?.apply {
            // The content is parsed as TransferContentInfo. A null fileContent or content leaves
            // the text null.
            val transferContentInfo =  data.fileInfo.fileContent?.let {
                it.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
            }
            text = transferContentInfo?.content
        }
        clipTimeView?.apply {
            // Unlike bindRecentFile, the clip time has no createTime fallback, so a null
            // updateTime clears it.
            text = data.fileInfo.updateTime?.let { it ->
                TimeUtil.formatDateTime(it.toLong())
            }
        }

    }

    override fun bindData(data: ViewData, viewType: Int) {
        super.bindData(data, viewType)
        // Types 1 to 3 expect TransferFileData, 4 expects TransferTextData and 5 expects
        // TransferDeepLinkData. A mismatched item makes the cast throw. Any other type gets only
        // the parent's binding.
        when(viewType) {
            1 -> {
                bindRecentFile(data as TransferFileData)
            }
            2 -> {
                bindRecentImage(data as TransferFileData)
            }
            3 -> {
                bindRecentVideo(data as TransferFileData)
            }
            4 -> {
                bindTextData(data as TransferTextData)
            }
            5 -> {
                bindDeepLink(data as TransferDeepLinkData)
            }
        }
    }

    override fun closePanel() {
        closePanelCallback.invoke(false)
    }

    override fun getHandleEventView(): View {
        // The view is looked up on every call, not cached like the lazy fields.
        return itemView.findViewById<View>(ViewIds.transfer_item_back_view)!!
    }

    override fun isPressFeedBackAnim(): Boolean {
        val itemData = data as? TransferData
        // Press feedback is off only when the status equals 8. Null data, a non-TransferData item
        // or a null status all leave it on.
        return (itemData?.fileInfo?.status == 8).not()

    }
}

/*
 * Drives the "show all" button at the end of a file-bag list page. The button is wired once at
 * construction. bindData records the page type from ShowAllButtonViewData and enables the button
 * only while the selection state is 0. A click first closes whichever panel is open, then routes
 * by page type: document and other-file pages open a file manager, and image pages open a gallery
 * app, each logging a statistic. When the file manager is required but not installed, a
 * non-cancelable dialog is shown whose positive button launches an app-store details page for it.
 * Its page-type and enabled state persist across rebinds.
 */
package com.oplus.smartsidebar.panelview.filebag.view.viewholder

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.button.COUIButton
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.OnePlusUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import java.lang.ref.WeakReference
import app.panelview.model.ShowAllButtonViewData
import app.panelview.model.ViewData
import app.res.ColorResources
import app.res.StringIds
import app.res.ViewIds

class ShowAllBtnViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        private const val TAG = "ShowAllBtnViewHolder"
        /**
         * Sent as the document_format_array extra when the file manager is opened in document
         * mode.
         */
        private val documentFormats: ArrayList<String> =
            arrayListOf(".doc", ".xls", ".ppt", ".pdf", ".iwork", ".cad", ".md")
    }

    /**
     * Stays null until a ShowAllButtonViewData is bound, and is kept when a later bind passes
     * other data.
     */
    private var pageType: PageType? = null
    private val showAllButton: COUIButton

    init {
        showAllButton = view.findViewById(ViewIds.show_all_btn)
        setButtonEnabled(true)
        showAllButton.setOnClickListener { onShowAllClick() }
    }

    fun bindData(data: ViewData) {
        DebugLog.d(TAG, "bindData pageType $pageType")
        if (data is ShowAllButtonViewData) {
            pageType = data.pageType
        }
        // For example, state 0 enables the button with the label colour, while any other state
        // disables it and greys the text.
        if (0 == data.selectState.state) {
            setButtonEnabled(true)
        } else {
            setButtonEnabled(false)
        }
    }

    /**
     * The store package is the first installed of two candidates, checked in order; if neither is
     * installed, only a log line is written.
     */
    private fun openAppStore() {
        val packageName = "com.coloros.filemanager"
        val uri = Uri.parse("market://details?id=$packageName")
        val startIntent = Intent(Intent.ACTION_VIEW, uri)
        startIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_DEBUG_LOG_RESOLUTION
        )

        var storePkg = ""

        if (PageRoutUtils.checkAppInstalled("com.oppo.market")) {
            storePkg = "com.oppo.market"
        } else if (PageRoutUtils.checkAppInstalled("com.heytap.market")) {
            storePkg = "com.heytap.market"
        }

        if (storePkg.isNotEmpty()) {
            DebugLog.d(TAG, "storePkg  $storePkg")
            PageRoutUtils.launchNormalApp(
                startIntent,
                storePkg
            )
        } else {
            DebugLog.d(TAG, " app store not installed!")
        }
    }

    private fun openFileManager(isDocument: Boolean) {
        // When this flag is set, the file manager is assumed present and the install check is
        // skipped; it also selects the package and the action names below.
        val isOpUiV7Above: Boolean = OnePlusUtil.isOnePlus() && CommonFeatureOption.sIsVersionExp
        val packageName =
            if (isOpUiV7Above) "com.oneplus.filemanager" else "com.coloros.filemanager"
        if (isOpUiV7Above || PageRoutUtils.checkAppInstalled("com.coloros.filemanager")) {
            val startIntent = Intent()
            if (isDocument) {
                if (isOpUiV7Above) {
                    startIntent.action = "oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW"
                } else {
                    startIntent.action = "oppo.intent.action.FILE_DOCUMENT_VIEW"
                }
                // Document mode hands the file manager a selection from fileQueryHelper, the
                // format list, a title and the media content URI to query.
                startIntent.putExtra(
                    "SQL",
                    FileBagController.fileQueryHelper.buildDocumentSelection()
                )
                startIntent.putStringArrayListExtra(
                    "document_format_array",
                    documentFormats
                )
                startIntent.putExtra(
                    "TITLE",
                    ResourceUtil.getStringRes(StringIds.file_bag_tab_doc)
                )
                startIntent.putExtra("EXTERNALURI", "content://media/external/file")

            } else {
                if (isOpUiV7Above) {
                    startIntent.action = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
                } else {
                    startIntent.action = "oppo.intent.action.OPEN_FILEMANAGER"
                }
            }
            startIntent.putExtra("from_package", App.sContext.packageName)
            startIntent.addCategory(Intent.CATEGORY_DEFAULT)
            startIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_DEBUG_LOG_RESOLUTION
            )
            // The launch result callback is only passed on this path; on the other path a failed
            // launch gets no fallback.
            if (isOpUiV7Above) {
                PageRoutUtils.launchNormalApp(startIntent, packageName) {
                    // A launch result of -4 falls back to opening the file manager itself
                    if (it == -4) {
                        openFileManager(false)
                    }
                }
            } else {
                PageRoutUtils.launchNormalApp(startIntent, packageName)
            }
        } else {
            // The install dialog is only shown when the flag is off and the package check fails.
            showInstallDialog(isDocument)
        }
    }

    /**
     * sIsVersionExp picks the gallery package, and the same choice is used both for setPackage and
     * as the launch target.
     */
    private fun openGallery() {
        val startIntent = Intent(Intent.ACTION_MAIN)
        DebugLog.d(TAG, "sIsVersionExp  ${CommonFeatureOption.sIsVersionExp}")
        if (!CommonFeatureOption.sIsVersionExp) {
            startIntent.setPackage("com.coloros.gallery3d")
        } else {
            startIntent.setPackage("com.google.android.apps.photos")
        }
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        startIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    or Intent.FLAG_DEBUG_LOG_RESOLUTION
        )
        PageRoutUtils.launchNormalApp(
            startIntent,
            if (!CommonFeatureOption.sIsVersionExp) {
                "com.coloros.gallery3d"
            } else {
                "com.google.android.apps.photos"
            }
        )
    }

    private fun onShowAllClick() {
        // The main panel is closed when it is visible; otherwise the file-bag panel is closed with
        // animation enabled.
        if (ViewDataHandlerImpl.mPanelMainView?.visibility == View.VISIBLE) {
            ViewDataHandlerImpl.mPanelMainView?.closeUserPanel()
        } else {
            FileBagController.closeFileBagPanel(true)
        }
        DebugLog.d(TAG, "click pageType $pageType")
        // These checks are independent; any other page type, including null, only closes the
        // panel.
        if (pageType == PageType.DOC_PAGE) {
            openFileManager(true)
            StatisticsHelper.onFileBagViewAll("file")
        }
        if (pageType == PageType.OTHER_FILE_PAGE) {
            openFileManager(false)
            StatisticsHelper.onFileBagViewAll("other")
        }
        if (pageType == PageType.IMAGE_PAGE) {
            openGallery()
            StatisticsHelper.onFileBagViewAll("pic")
        }
    }

    /**
     * The text colour is switched together with the enabled flag, so a disabled button also reads
     * as disabled.
     */
    fun setButtonEnabled(isEnabled: Boolean) {
        showAllButton.isEnabled = isEnabled
        if (isEnabled) {
            showAllButton.setTextColor(ResourceUtil.getColorRes(ColorResources.label_text_color))
        } else {
            showAllButton.setTextColor(ResourceUtil.getColorRes(ColorResources.file_bag_text_disable_color))
        }
    }

    private fun showInstallDialog(isDocument: Boolean) {
        val resId = if (isDocument) {
            StringIds.file_bag_show_doc_install_alert_title
        } else {
            StringIds.file_bag_show_content_install_alert_title
        }
        // The dialog is built on the app's dialog context, not on the item view's context.
        val alertBuilder = AlertDialogBuilder(App.getInstance().dialogContext)
        alertBuilder.setTitle(resId)
        alertBuilder.setPositiveButton(StringIds.file_bag_app_to_install) { _: DialogInterface, _: Int ->
            openAppStore()
        }
        // The negative button has no listener, so it only dismisses; setCancelable(false) makes
        // one of the two buttons the only way out.
        alertBuilder.setNegativeButton(StringIds.file_bag_cancel, null)
        alertBuilder.setCancelable(false)


        // Blur is applied to the builder, so it must run before create().
        BlurUtil.applyDialogBlur(alertBuilder)
        val alertDialog: AlertDialog = alertBuilder.create()
        val window = alertDialog.window
        // The window type is set before show(), while the dialog's window has not yet been added.
        window?.run {
            this.setType(2314)
        }
        // The dialog is registered through a WeakReference before showing, and is removed again on
        // dismiss, whichever button dismissed it.
        alertDialog.setOnDismissListener {
            AlertDialogUtil.postRemoveDialog(alertDialog)
        }
        AlertDialogUtil.addDialog(WeakReference(alertDialog))
        alertDialog.show()
    }

}

/*
 * Builds the pop-up list menus offered for email, phone-number and web links found in text.
 * createSuperPopWindow picks one of three builders by link type, and each builder adds a row only
 * for the actions SuperLinkManager reports as supported; the copy row is added every time. Because
 * dropped rows shift the positions, each click listener maps the clicked row back to its action by
 * matching the row title against the full label array. It then runs the action, records statistics
 * with the label index and dismisses the window. The email actions start activities here directly
 * and handle ActivityNotFoundException themselves.
 */
package com.oplus.smartsidebar.panelview.privivex.superlink

import com.coloros.smartsidebar.R

import app.res.StringIds
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import popup.ListItem
import popup.PopupListWindow
import java.util.Locale
import kotlin.text.Regex

/**
 * Creates the pop-up menus shown for links.
 */
object SuperLinkPopWindowFactory {
    private const val TAG = "SuperLinkDialogFactory"
    /**
     * saveEmailAddress tries NEW_SAVE_CONTACT first and falls back to this action only when no
     * activity resolves the new one.
     */
    private val OLD_SAVE_CONTACT = "oppo.intent.action.INSERT_OR_EDIT_IN_MMS"
    private val NEW_SAVE_CONTACT = "oplus.intent.action.INSERT_OR_EDIT_IN_MMS"

    /**
     * These index the full label array of each builder, not the row positions in listItems, which
     * shift when rows are dropped.
     */
    private const val DLG_BUTTON_INDEX_0 = 0
    private const val DLG_BUTTON_INDEX_1 = 1
    private const val DLG_BUTTON_INDEX_2 = 2
    private const val DLG_BUTTON_INDEX_3 = 3
    private var sIsClickItem = false

    /**
     * Create Email Dialog.
     * @param context related context.
     * @param linkString link String.
     * @return return PopupListWindow.
     */
    fun createEmailPopWindow(context: Context, linkString: String): PopupListWindow {
        DebugLog.d(TAG, "createEmailDialog")
        // The order of these labels must match DLG_BUTTON_INDEX_0..2 for the when in the click
        // listener to run the right action.
        val items = arrayOf(
            context.resources.getString(StringIds.email_dialog_items_write_email),
            context.resources.getString(StringIds.email_dialog_items_save_email),
            context.resources.getString(StringIds.email_dialog_items_copy_email)
        )
        val isSupportSendEmail: Boolean = SuperLinkManager.isSupportSendEmail(context)
        val isSupportSaveToContact: Boolean = SuperLinkManager.isSupportSaveToContact(context)
        val listItems = ArrayList<ListItem>()
        // Rows keep label order, so if sending is unsupported but saving is supported, row 0 is
        // the save row.
        if (isSupportSendEmail) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_0], true))
        }
        if (isSupportSaveToContact) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_1], true))
        }
        listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_2], true))
        val popWindow = PopupListWindow(context)
        popWindow.setDismissOnOutsideTouch(true)
        popWindow.setListItems(listItems)
        // position is a row index. Example: if only copy is supported, row 0's title equals
        // items[2], so copyEmailAddress runs and statistics receive 2. Because titles are matched,
        // the first label with an equal string wins.
        popWindow.setOnItemClickListener { _, _, position, _ ->
            for (i in items.indices) {
                if (items[i] == listItems[position].title) {
                    when (i) {
                        DLG_BUTTON_INDEX_0 -> openEmailAddress(context, linkString)
                        DLG_BUTTON_INDEX_1 -> saveEmailAddress(context, linkString)
                        DLG_BUTTON_INDEX_2 -> copyEmailAddress(context, linkString)
                        else -> {
                        }
                    }
                    StatisticsHelper.onPriviVexSuperLinkEmail(i)
                    break
                }
            }
            // The window is dismissed even when no label matched the clicked row.
            popWindow.dismiss()
        }
        // The window is returned unshown; the caller sets its size and offset and then shows it.
        BlurUtil.applyPopWindowBlur(popWindow)
        return popWindow
    }

    /**
     * Create Number Dialog.
     * @param context related context.
     * @param linkString link String.
     * @return return PopupListWindow.
     */
    fun createNumberPopWindow(context: Context, linkString: String): PopupListWindow {
        // Example: "+86 (10) 1234-5678" becomes "+861012345678"; every action below receives this
        // stripped number, not linkString.
        val number: String = linkString.replace(Regex("""[^0-9\+]"""), "") //去除数字和+号以外的字符
        DebugLog.d(TAG, "createNumberPopWindow")
        // The array needs at least four entries in the order dial, SMS, save, copy, because
        // indexes 0 to 3 are read and dispatched in that order.
        val items = context.resources.getStringArray(R.array.usemainnumexist_dialog_items)
        val isSupportDial: Boolean = SuperLinkManager.isSupportDial(context)
        val isSupportSendSms: Boolean = SuperLinkManager.isSupportSendSms(context)
        val isSupportSaveToContact: Boolean = SuperLinkManager.isSupportSaveToContact(context)

        val listItems = ArrayList<ListItem>()

        if (isSupportDial) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_0], true))
        }
        if (isSupportSendSms) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_1], true))
        }
        if (isSupportSaveToContact) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_2], true))
        }
        listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_3], true))
        val popWindow = PopupListWindow(context)
        popWindow.setDismissOnOutsideTouch(true)
        popWindow.setListItems(listItems)
        sIsClickItem = false
        popWindow.setOnItemClickListener { _, _, position, _ ->
            for (i in items.indices) {
                if (items[i] == listItems[position].title) {
                    when (i) {
                        DLG_BUTTON_INDEX_0 -> SuperLinkManager.dialPhoneNumber(context, number)
                        DLG_BUTTON_INDEX_1 -> SuperLinkManager.sendSms(context, number)
                        DLG_BUTTON_INDEX_2 -> SuperLinkManager.savePhoneNumber(context, number)
                        DLG_BUTTON_INDEX_3 -> SuperLinkManager.copyPhoneNumber(context, number)
                        else -> {
                        }
                    }
                    StatisticsHelper.onPriviVexSuperLinkTel(i)
                    break
                }
            }
            sIsClickItem = true
            popWindow.dismiss()
        }
        popWindow.setOnDismissListener { sIsClickItem = false }
        BlurUtil.applyPopWindowBlur(popWindow)
        return popWindow
    }

    /**
     * Create Super Link Dialog.
     * @param context related context.
     * @param type The type of link text.
     * @param linkString link String.
     * @return return PopupListWindow.
     */
    fun createSuperPopWindow(context: Context, type: Enum<*>, linkString: String): PopupListWindow {
        DebugLog.d(TAG, "createSuperLinkDialog ")

        // Any type other than email or web, including the phone type, falls through to the number
        // menu.
        return when (type) {
            LinkType.TYPE_EMAIL ->
                createEmailPopWindow(context, linkString)
            LinkType.TYPE_WEB ->
                createWebPopWindow(context, linkString)
            else ->
                createNumberPopWindow(context, linkString)
        }
    }

    /**
     * Create Web Dialog.
     * @param context related context.
     * @param linkString link String.
     * @return return PopupListWindow.
     */
    fun createWebPopWindow(context: Context, linkString: String): PopupListWindow {
        DebugLog.d(TAG, "createWebDialog")
        val items = arrayOf(
            context.resources.getString(StringIds.web_dialog_items_open_url),
            context.resources.getString(StringIds.web_dialog_items_save_url),
            context.resources.getString(StringIds.web_dialog_items_copy_url),
            context.resources.getString(StringIds.web_dialog_items_open_with_overlay_window)
        )
        // The normalized url is used only for the support checks; every action below receives the
        // raw linkString.
        val url = fixUrl(linkString)
        val isSupportZoomMode = SuperLinkManager.isSupportZoomMode(context, url)
        val isSupportOpenLink = SuperLinkManager.isSupportOpenLink(context, url)
        val isSupportSaveBookmark = SuperLinkManager.isSupportSaveBookmark(context)
        val listItems = ArrayList<ListItem>()
        if (isSupportOpenLink) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_0], true))
        }
        if (isSupportSaveBookmark) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_1], true))
        }
        listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_2], true))
        //仅在非展开态时显示浮窗打开选项
        val isUnfold = ResourceUtil.isUnfolded()
        // isUnfold is captured once here and also passed to the open action, so on an unfolded
        // device the plain open behaves the same way it did when the menu was built.
        if (isSupportZoomMode && !isUnfold) {
            listItems.add(ListItem(null, items[DLG_BUTTON_INDEX_3], true))
        }
        val popWindow = PopupListWindow(context)
        popWindow.setDismissOnOutsideTouch(true)
        popWindow.setListItems(listItems)
        popWindow.setOnItemClickListener { _, _, position, _ ->
            for (i in items.indices) {
                if (items[i] == listItems[position].title) {
                    when (i) {
                        DLG_BUTTON_INDEX_0 -> SuperLinkManager.openWebAddress(context, linkString, isUnfold)
                        DLG_BUTTON_INDEX_1 -> SuperLinkManager.saveWebAddress(context, linkString)
                        DLG_BUTTON_INDEX_2 -> SuperLinkManager.copyWebAddress(context, linkString)
                        // The overlay row forces true for the same open call that the plain row
                        // sends with isUnfold.
                        DLG_BUTTON_INDEX_3 -> SuperLinkManager.openWebAddress(context, linkString, true)
                        else -> {
                        }
                    }
                    StatisticsHelper.onPriviVexSuperLinkWeb(i)
                    break
                }
            }
            popWindow.dismiss()
        }
        BlurUtil.applyPopWindowBlur(popWindow)
        return popWindow
    }

    /**
     * fix url.
     * @param inUrl web url.
     * @return real url.
     */
    fun fixUrl(inUrl: String): String {
        var url = inUrl
        // Fix up the scheme so that it is entirely in lower case.
        val colon = url.indexOf(':')
        var allLower = true
        for (i in 0 until colon) {
            val c = url[i]
            if (!Character.isLetter(c)) {
                break
            }
            allLower = allLower and Character.isLowerCase(c)
            if (i == colon - 1 && !allLower) {
                url = url.substring(0, colon).lowercase(Locale.getDefault()) + url.substring(colon)
            }
        }
        // A URL that already has a lowercase http or https scheme followed by two slashes is
        // returned unchanged.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            if (url.startsWith("http:/") || url.startsWith("https:/")) {
                url = url.replaceFirst("/".toRegex(), "//")
            } else {
                url = url.replaceFirst(":".toRegex(), "://")
            }
            return url
        } else if (url.startsWith("rtsp://") || url.startsWith("rtspu://")) {
            return url
        } else if (url.startsWith("rtsp:") || url.startsWith("rtspu:")) {
            // The same one-slash and no-slash repair as for http is applied to rtsp and rtspu.
            if (url.startsWith("rtsp:/") || url.startsWith("rtspu:/")) {
                url = url.replaceFirst("/".toRegex(), "//")
            } else {
                url = url.replaceFirst(":".toRegex(), "://")
            }
            return url
        } else {
            //默认加前缀
            return "http://" + url
        }
    }

    /**
     * Open a email address.
     * @param context related context.
     * @param url email address.
     */
    fun openEmailAddress(context: Context, url: String?) {
        DebugLog.d(TAG, "openEmailAddress")
        // The address becomes the scheme-specific part of a mailto URI, which Uri.fromParts
        // encodes.
        var emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", url, null))
        try {
            context.startActivity(emailIntent)
        } catch (enfe: ActivityNotFoundException) {
            // When no app handles SENDTO, a failure alert is built on the app's dialog context
            // instead of the passed context.
            val builder = AlertDialogBuilder(App.getInstance().dialogContext, R.style.COUIAlertDialog_Center)
            BlurUtil.applyDialogBlur(builder)
            // show() displays the dialog before its window attributes are changed below; the
            // window may be null, hence the safe calls.
            val window = builder
                    .setTitle(StringIds.failed_to_send_email)
                    .setPositiveButton(StringIds.ok,null)
                    .show().window
            val params = window?.attributes
            try {
                // A hidden LayoutParams field is set by reflection; if the field is missing or
                // cannot be set, the exception is printed and the dialog stays up with its default
                // attributes.
                val field = WindowManager.LayoutParams::class.java.getDeclaredField("isDisableStatusBar")
                field.isAccessible = true
                field.set(params,2000)
                // The attributes are assigned back because changing the object returned by
                // window.attributes does not by itself update the window.
                window?.attributes = params
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e1: IllegalAccessException) {
                e1.printStackTrace()
            } catch (e2: IllegalArgumentException) {
                e2.printStackTrace()
            }
        }
    }

    /**
     * Save email address.
     * @param context related context.
     * @param url email address.
     */
    fun saveEmailAddress(context: Context, url: String?) {
        DebugLog.d(TAG, "saveEmailAddress")
        // 通过intent保存邮箱地址
        var intent = Intent(NEW_SAVE_CONTACT)
        intent.type = "vnd.android.cursor.item/contact"
        intent.putExtra("email", url)
        try {
            context.startActivity(intent)
        } catch (enfe: ActivityNotFoundException) {
            // 改用另一个action重试
            intent = Intent(OLD_SAVE_CONTACT)
            intent.type = "vnd.android.cursor.item/contact"
            intent.putExtra("email", url)
            // If neither action resolves, the failure is swallowed and the user sees nothing.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * copy email address to the clipboard.
     * @param context related context.
     * @param url email address.
     */
    @SuppressLint("ClipboardManagerDetector")
    private fun copyEmailAddress(context: Context, url: String) {
        DebugLog.d(TAG, "copyEmailAddress")
        var clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        //创建一个新的文本clip对象
        val clip = ClipData.newPlainText(null, url)
        clipboard.setPrimaryClip(clip)
        ToastManager.showToast(StringIds.oplus_copy_finish)
    }
}

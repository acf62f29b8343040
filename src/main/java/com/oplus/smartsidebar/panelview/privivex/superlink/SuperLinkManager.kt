/*
 * Acts on a phone number or web address chosen in the sidebar: copies it to the clipboard, checks
 * whether any installed activity can take a given action, and starts the dialer, browser,
 * contacts, bookmark, SMS or app market screens. The object holds no state beyond its log tag.
 * Most isSupport checks build the same intent as a matching action method, so a caller can test
 * before offering that action. Errors are caught, logged or swallowed, and turned into false or a
 * no-op rather than thrown. openWebAddress falls back to openMarket when nothing can open the url.
 */
package com.oplus.smartsidebar.panelview.privivex.superlink

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.text.TextUtils
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.zoomwindow.OplusZoomWindowManager

object SuperLinkManager {
    private const val TAG = "SuperLinkManager"

    /**
     * Empty input shows the empty-copy toast and returns false. Otherwise the result is true only
     * if the clipboard write and the success toast both complete; a failing cast or service call
     * returns false without logging.
     */
    @SuppressLint("ClipboardManagerDetector")
    fun copyPhoneNumber(context: Context, number: String): Boolean {
        return if (TextUtils.isEmpty(number)) {
            ToastManager.showToast(StringIds.oplus_copy_empty)
            false
        } else {
            // The success toast sits inside runCatching, so an exception from it also yields false
            // even though the clip was already set.
            runCatching {
                val systemService = context.getSystemService(Context.CLIPBOARD_SERVICE)
                val cmb = systemService as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText(null, number))
                ToastManager.showToast(StringIds.oplus_copy_finish)
            }.isSuccess
        }
    }

    /**
     * Same flow as copyPhoneNumber, applied to a url.
     */
    @SuppressLint("ClipboardManagerDetector")
    fun copyWebAddress(context: Context, url: String): Boolean {
        return if (TextUtils.isEmpty(url)) {
            ToastManager.showToast(StringIds.oplus_copy_empty)
            false
        } else {
            runCatching {
                val systemService = context.getSystemService(Context.CLIPBOARD_SERVICE)
                val cmb = systemService as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText(null, url))
                ToastManager.showToast(StringIds.oplus_copy_finish)
            }.isSuccess
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer, so no call is placed; for example "123" becomes
     * "tel:123" unencoded. FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
     */
    fun dialPhoneNumber(context: Context, number: String) {
        runCatching {
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.also {
                context.startActivity(it)
            }
        }.onFailure {
            DebugLog.e(TAG, "fail to dail!", it)
        }
    }

    /**
     * An empty tel URI asks only whether any dialer exists. A null context short-circuits to
     * false, and any exception also gives false.
     */
    fun isSupportDial(context: Context?): Boolean {
        return runCatching {
            val resolveActivity = context != null &&
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "", null))
                    .resolveActivity(context.getPackageManager()) != null
            DebugLog.d(TAG, "isSupportDial: $resolveActivity")
            resolveActivity
        }.getOrDefault(false)
    }

    /**
     * Resolves ACTION_VIEW for this exact link, so the answer depends on its scheme and host; a
     * null context or any exception gives false.
     */
    fun isSupportOpenLink(context: Context?, link: String): Boolean {
        return runCatching {
            val resolveActivity = context != null &&
                Intent(Intent.ACTION_VIEW, Uri.parse(link)).resolveActivity(context.getPackageManager()) != null
            DebugLog.d(TAG, "isSupportOpenLink: $resolveActivity")
            resolveActivity
        }.getOrDefault(false)
    }

    /**
     * Uses the same action and MIME type that saveWebAddress launches.
     */
    fun isSupportSaveBookmark(context: Context?): Boolean {
        return runCatching {
            val intent = Intent(Intent.ACTION_INSERT)
            intent.setType("vnd.android.cursor.dir/bookmark")
            val resolveActivity =
                context != null && intent.resolveActivity(context.getPackageManager()) != null
            DebugLog.d(TAG, "isSupportSaveBookmark: $resolveActivity")
            resolveActivity
        }.getOrDefault(false)
    }

    /**
     * Mirrors the intent of savePhoneNumber; unlike the other checks it logs nothing.
     */
    fun isSupportSaveToContact(context: Context?): Boolean {
        return runCatching {
            val intent = Intent()
            intent.setType("vnd.android.cursor.item/contact")
            intent.setAction(Intent.ACTION_INSERT_OR_EDIT)
            context != null && intent.resolveActivity(context.getPackageManager()) != null
        }.getOrDefault(false)
    }

    /**
     * Asks whether any app accepts an empty mailto URI.
     */
    fun isSupportSendEmail(context: Context?): Boolean {
        return runCatching {
            val resolveActivity = context != null &&
                Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
                    .resolveActivity(context.getPackageManager()) != null
            DebugLog.d(TAG, "isSupportSendEmail: $resolveActivity")
            resolveActivity
        }.getOrDefault(false)
    }

    /**
     * Mirrors the sms URI that sendSms builds.
     */
    fun isSupportSendSms(context: Context?): Boolean {
        return runCatching {
            val resolveActivity = context != null &&
                Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", "", null))
                    .resolveActivity(context.getPackageManager()) != null
            DebugLog.d(TAG, "isSupportSendSms: $resolveActivity")
            resolveActivity
        }.getOrDefault(false)
    }

    /**
     * Finds the default handler of the link with MATCH_DEFAULT_ONLY, then asks CalvoVoUtils
     * whether that package supports a zoom window. A null context, no match or any exception
     * returns false.
     */
    fun isSupportZoomMode(context: Context?, link: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            val resolveInfo: ResolveInfo? =
                context?.packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            val activityInfo: ActivityInfo? = resolveInfo?.activityInfo
            val isSupport = if (activityInfo != null) {
                val packageName = activityInfo.packageName
                DebugLog.d(TAG, "createWebDialog ActivityInfo toString = $packageName")
                CalvoVoUtils.isSupportZoomWindow(packageName, false, false)
            } else {
                false
            }
            DebugLog.d(TAG, "createWebDialog  isSupportZoomMode = $isSupport")
            isSupport
        } catch (e: Exception) {
            DebugLog.e(TAG, e.message, e)
            false
        }
    }

    fun openMarket(context: Context, packageName: String) {
        runCatching {
            val uri: Uri = Uri.parse("market://details?id=$packageName")
            Intent(Intent.ACTION_VIEW, uri).apply {
                `package` = "com.heytap.market"
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                context.startActivity(it)
            }
        }.onFailure {
            DebugLog.e(TAG, "fail to open market!", it)
        }
    }

    /**
     * A null context or url is logged and ends the call early. Otherwise the url goes through
     * SuperLinkPopWindowFactory.fixUrl, and the resolved intent starts either in a zoom window or
     * as a normal activity. When nothing resolves, the app market page for the browser opens
     * instead.
     */
    fun openWebAddress(context: Context?, url: String?, isZoomMode: Boolean = false) {
        runCatching {
            if (context == null || url == null) {
                DebugLog.e(TAG, "fail to open url: the context or url is empty.")
                return@runCatching
            }
            val fixedUrl = SuperLinkPopWindowFactory.fixUrl(url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl))
            // The slide animation bundle is built before resolution but is used only on the
            // non-zoom path.
            val bundle =
                ActivityOptions.makeCustomAnimation(
                    context,
                    R.anim.coui_open_slide_enter,
                    R.anim.coui_open_slide_exit
                ).toBundle()
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (isZoomMode) {
                    // The zoom window gets its own options bundle with the window mode extra, the
                    // current user and this app's package name in place of the animation bundle.
                    Bundle().apply {
                        putInt("extra_window_mode", 100)
                    }.also {
                        OplusZoomWindowManager.getInstance()
                            .startZoomWindow(
                                intent,
                                it,
                                AppPlatformUtils.getCurrentUser(),
                                App.sContext.packageName
                            )
                    }
                } else {
                    context.startActivity(intent, bundle)
                }
                // Returning here keeps the market fallback below from running after a successful
                // launch.
                return@runCatching
            }
            // No app can handle the url, so offer the browser in the app market instead.
            DebugLog.d(TAG, "no available app the handle this url, turn to app market.")
            openMarket(context, "com.heytap.browser")
        }.onFailure {
            DebugLog.e(TAG, "fail to open url!", it)
        }
    }

    /**
     * ACTION_INSERT_OR_EDIT with the contact item type prefills the "phone" extra into a new or
     * existing contact. The result is true only if startActivity did not throw.
     */
    fun savePhoneNumber(context: Context, number: String): Boolean {
        return runCatching {
            Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
                setType("vnd.android.cursor.item/contact")
                putExtra("phone", number)
            }.also {
                context.startActivity(it)
            }
        }.onFailure {
            DebugLog.e(TAG, "fail to save contact with oplus!", it)
        }.isSuccess
    }

    /**
     * If the bookmark insert cannot start, the error is logged and Browser.sendString shares the
     * url as plain text instead. The result is still false in that case.
     */
    fun saveWebAddress(context: Context, url: String): Boolean {
        return runCatching {
            Intent(Intent.ACTION_INSERT).apply {
                setType("vnd.android.cursor.dir/bookmark")
                putExtra("url", url)
            }.also {
                context.startActivity(it)
            }
        }.onFailure {
            DebugLog.e(TAG, "fail to save web address!", it)
            Browser.sendString(context, url)
        }.isSuccess
    }

    fun sendSms(context: Context, phoneNumber: String?) {
        runCatching {
            // A null or empty number becomes "", so the URI is a bare "sms:" and the messaging app
            // opens with no recipient.
            val number = if (TextUtils.isEmpty(phoneNumber)) "" else phoneNumber
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)).apply {
                // The "sms_view_model" extra is passed as false and read by the receiving app.
                putExtra("sms_view_model", false)
            }.also {
                context.startActivity(it)
            }
        }.onFailure {
            DebugLog.e(TAG, "fail to send sms.", it)
        }
    }
}

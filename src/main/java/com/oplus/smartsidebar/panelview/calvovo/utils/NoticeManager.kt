/*
 * Keeps at most one instance of each of three notice types in singleton fields, creating each
 * lazily on its first show request and reusing it after that. Every notice receives a lambda that
 * clears its own field, so once that lambda runs, the next show builds a fresh instance.
 * isAnyNoticeShowing gates showUserKnowDialog, so the user-know notice is not stacked over another
 * visible notice unless forced.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import android.annotation.SuppressLint
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.notice.RecentFileNotice
import com.oplus.smartsidebar.panelview.calvovo.notice.PriviVexGuideNotice
import com.oplus.smartsidebar.panelview.calvovo.notice.UserKnowNotice

object NoticeManager {

    const val TAG = "NoticeManager"
    /**
     * Null means there is no live instance. The show methods fill these fields, and the remove
     * methods and the dismissal lambdas reset them.
     */
    private var mRecentFileNotice: RecentFileNotice? = null
    private var mPriviVexGuideNotice: PriviVexGuideNotice? = null
    private var mUserKnowNotice: UserKnowNotice? = null

    /**
     * Builds the notice only when the field is null, so the callback is bound only at creation;
     * later calls leave the first callback inside the notice. A thrown exception is logged and
     * swallowed, and callers then reach the field only through safe calls.
     */
    private fun createUserNoticeIfNeed(callback: (Int) -> Unit) {
        if (mUserKnowNotice == null) {
            try {
                val notice = UserKnowNotice()
                mUserKnowNotice = notice
                notice.initDialog()
                mUserKnowNotice?.initUserKnowMessage(callback) {
                    mUserKnowNotice = null
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "createUserNoticeIfNeed", e)
            }
        }
    }

    @JvmStatic
    fun isAnyNoticeShowing(): Boolean {
        // A null notice counts as not showing.
        return (mUserKnowNotice?.isUserNoticeShowing() ?: false)
                || (mPriviVexGuideNotice?.isShowing() ?: false)
                || (mRecentFileNotice?.isShowing() ?: false)
    }

    @JvmStatic
    fun removeAllNotice() {
        DebugLog.d(TAG, "removeAllNotice")
        mUserKnowNotice?.dismissNotice()
        mUserKnowNotice = null
        mPriviVexGuideNotice?.dismissNotice()
        mPriviVexGuideNotice = null
        removeRecentNoticeDialogIfNeeded()
    }

    @JvmStatic
    fun removeRecentNoticeDialogIfNeeded() {
        DebugLog.d(TAG, "removeRecentNoticeDialogIfNeeded")
        mRecentFileNotice?.dismissNotice()
        mRecentFileNotice = null
    }

    @JvmStatic
    fun showBaseFunctionDialog(callback: (Int) -> Unit) {
        createUserNoticeIfNeed(callback)
        mUserKnowNotice?.showBaseFunctionDialog(callback)
    }

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun showFileNotice(showAll: Boolean, callback: (Boolean) -> Unit) {
        DebugLog.d(TAG, "showFileNotice")
        // If the constructor throws, the field stays null and showNotice below is skipped. showAll
        // and callback only take effect when a new notice is built.
        if (mRecentFileNotice == null) {
            try {
                mRecentFileNotice = RecentFileNotice(showAll, callback) {
                    mRecentFileNotice = null
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "showFileNotice", e)
            }
        }
        mRecentFileNotice?.showNotice()
    }

    @JvmStatic
    fun showStillFunctionDialog(callback: (Int) -> Unit) {
        createUserNoticeIfNeed(callback)
        mUserKnowNotice?.showStillBaseFunctionDialog(callback)
    }

    @JvmStatic
    fun showPriviVexGuideDialog(callback: (Int) -> Unit) {
        DebugLog.d(TAG, "showPriviVexGuideDialog")
        // A new instance is set up and shown in one call, while an existing one is just shown
        // again.
        if (mPriviVexGuideNotice == null) {
            mPriviVexGuideNotice = PriviVexGuideNotice(callback) {
                mPriviVexGuideNotice = null
            }
            mPriviVexGuideNotice?.initAndShowDialog()
        } else {
            mPriviVexGuideNotice?.showNotice()
        }
    }

    @JvmStatic
    fun showUserKnowDialog(forceShow: Boolean = false, callback: (Int) -> Unit) {
        DebugLog.d(TAG, "showUserKnowDialog, forceShow = $forceShow")
        // With forceShow false, as by default, any visible notice of the three types makes this
        // return without building or showing anything.
        if (!forceShow && isAnyNoticeShowing()) {
            DebugLog.d(TAG, "showUserKnowDialog return for notice showing")
            return
        }
        createUserNoticeIfNeed(callback)
        mUserKnowNotice?.showNotice()
    }
}

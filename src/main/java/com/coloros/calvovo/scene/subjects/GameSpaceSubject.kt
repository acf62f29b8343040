/*
 * Hides the float bar while game space mode is active. update sets isInGameSpace only when the
 * game space UI app is installed and both the game space and game assistant settings equal 1.
 * update runs on subscribe, on each change from either observer and when that package is removed.
 * When global input is supported, update also unsubscribes the active manager's InputEventSubject
 * inside game space and subscribes it again outside. notifyChange then schedules a visibility
 * update.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.text.TextUtils

import com.coloros.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.calvovo.observers.GameAssistantObserver
import com.coloros.calvovo.observers.GameSpaceObserver
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.AppEntryHelper
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class GameSpaceSubject(context: Context) : CalvoVoSubject(context),
        AppEntryHelper.PackageListener {
    companion object {
        private const val TAG = "GameSpaceSubject"
        const val OP_PKG_GAME_SPACE_UI = "com.oplus.games"
    }

    /**
     * Written by update on subscribe, on each observed setting change and on removal of the game
     * space package. Read by notifyChange and
     * isFloatBarVisible.
     */
    var isInGameSpace = false

    private val mGameSpaceObserver = object : GameSpaceObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            update(mContext)
            notifyChange()
        }
    }

    private val mGameAssistantObserver = object : GameAssistantObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            update(mContext)
            notifyChange()
        }
    }

    override fun notifyChange() {
        // Whenever isInGameSpace is false in landscape, the update is scheduled 1000 ms later;
        // every other case uses the manager's default delay.
        if (!isInGameSpace && SurfaceConfigurationUtil.isLandScape()) {
            DisplayDataManager
                    .scheduleFloatBarVisibilityUpdate(GameSpaceSubject::class.java.simpleName, delay = 1000L)
        } else {
            DisplayDataManager
                    .scheduleFloatBarVisibilityUpdate(GameSpaceSubject::class.java.simpleName)
        }
    }

    override fun isFloatBarVisible() = !isInGameSpace

    private fun update(context: Context) {
        val gameSpaceUiInstalled =
                CalvoVoUtils.isAppInstalled(context, OP_PKG_GAME_SPACE_UI, false)
        val isGameSpaceOn = CommonSettingsValueProxy.getGameSpaceState(context) == 1
        val isGameAssistantOn = CommonSettingsValueProxy.getGameAssistantState(context) == 1
        // Example: app installed, game space 1 and assistant 0 give false; all three must hold for
        // true.
        isInGameSpace = gameSpaceUiInstalled && isGameSpaceOn && isGameAssistantOn
        DebugLog.d(
                TAG,
                "gameSpace installed= $gameSpaceUiInstalled isGameSpaceOn= $isGameSpaceOn isGameAssistantOn=$isGameAssistantOn isInGameSpace= $isInGameSpace "
        )
        // Without global input support, isInGameSpace is still updated, but InputEventSubject is
        // left untouched.
        if (!CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            DebugLog.d(TAG, "global input not support")
            return
        }
        // Each update outside game space calls the input subject's onSubscribe directly, so
        // repeated updates call it again each time. With no active manager nothing happens and
        // nothing is logged; the error is logged only when a manager exists but holds no such
        // subject.
        if (!isInGameSpace) {
            var hasSub = false
            CalvoVoSubjectManager.getActiveInstance()?.let { calvoVoSubjectManager ->
                calvoVoSubjectManager.getCalvoVoSubject(InputEventSubject::class.java.simpleName)?.run {
                    DebugLog.d(TAG, "gameSpace isOutGameSpace subscribe input")
                    onSubscribe()
                    hasSub = true
                }
                if (!hasSub) {
                    DebugLog.e(TAG, "gameSpace false InputEventSubject is null")
                }
            }
        } else {
            // Inside game space the same lookup calls onUnsubscribe on the input subject instead.
            var hasUnSub = false
            CalvoVoSubjectManager.getActiveInstance()?.let { calvoVoSubjectManager ->
                calvoVoSubjectManager.getCalvoVoSubject(InputEventSubject::class.java.simpleName)?.run {
                    DebugLog.d(TAG, "gameSpace isInGameSpace unsubscribe input")
                    onUnsubscribe()
                    hasUnSub = true
                }
                if (!hasUnSub) {
                    DebugLog.e(TAG, "gameSpace true InputEventSubject is null do nothing")
                }
            }
        }
    }

    /**
     * Removing the package recomputes isInGameSpace through update, then triggers a panel update.
     */
    override fun onPackageRemoved(context: Context, pkg: String) {
        if (TextUtils.equals(pkg, OP_PKG_GAME_SPACE_UI)) {
            update(mContext)
            notifyChange()
        }
    }

    /**
     * update runs once after registration, so isInGameSpace matches the settings from subscribe
     * on; no visibility update is scheduled here.
     */
    override fun onSubscribe() {
        mGameSpaceObserver.register(mContext)
        mGameAssistantObserver.register(mContext)
        update(mContext)
    }

    /**
     * Unsubscribing leaves isInGameSpace and the input subject as the last update set them.
     */
    override fun onUnsubscribe() {
        mGameSpaceObserver.unregister(mContext)
        mGameAssistantObserver.unregister(mContext)
    }
}

/*
 * Keeps runtime state in step with a set of stored settings values by holding one content observer
 * per setting plus two drag-and-drop listeners. onSubscribe registers the observers and picks a
 * starting drag listener from the current values, and onUnsubscribe undoes those registrations. On
 * each change an observer re-reads its value through CalvoVoSettingsValueProxy and pushes the
 * result to DisplayDataManager, the component enable state, the drag listeners or the subject
 * manager. The two drag listeners are state shared by the circle-dock observer, the PriviVex
 * switch observer and onSubscribe, which decide between them.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.common.App
import com.coloros.calvovo.observers.CircleDockSwitchObserver
import com.coloros.calvovo.observers.CalvoVoSlideTypeObserver
import com.coloros.calvovo.observers.CalvoVoToggleObserver
import com.coloros.calvovo.observers.FloatBarAlphaObserver
import com.coloros.calvovo.observers.FloatBarPermanentObserver
import com.coloros.calvovo.observers.FloatBarYPositionObserve
import com.coloros.calvovo.observers.LeftRightPositionObserve
import com.coloros.calvovo.observers.PermanentModeFloatBarSizeObserver
import com.coloros.calvovo.observers.PriviVexSwitchObserver
import com.coloros.calvovo.observers.PriviVexSyncObserver
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.RealmeUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.privivex.CircleDragListener
import com.oplus.smartsidebar.panelview.privivex.DragReceptionListener
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.permanent.models.ResidentDataManager
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.runDelayed
import calvovo.settings.SettingsSearchProxyManager

class SettingValueSubject(context: Context) : CalvoVoSubject(context) {

    /**
     * Enables the component only when both the main toggle and the separate PriviVex switch read
     * 1. For example, toggle 1 and switch 0 gives false, so the component is disabled even though
     * the feature toggle is on.
     */
    private val mCalvoVoToggleObserver: CalvoVoToggleObserver =
        object : CalvoVoToggleObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val isCalvoVoToggleOn =
                    CalvoVoSettingsValueProxy.getToggleState(context) == 1
                val isShowPriviVexEnter =
                    CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(context) == 1 //控制转移停靠的单独开关
                DebugLog.d(
                    TAG,
                    "mCalvoVoToggleObserver isCalvoVoToggleOn = $isCalvoVoToggleOn isShowPriviVexEnter = $isShowPriviVexEnter"
                )
                CommonUtils.setComponentEnabledSetting(isCalvoVoToggleOn && isShowPriviVexEnter)
                // The settings search non-indexable keys are recomputed after the toggle change,
                // so search results follow the new toggle state.
                SettingsSearchProxyManager.getInstance().updateNonIndexableKeys(App.sContext, null)
            }
        }

    private val mAlphaObserver: FloatBarAlphaObserver = object : FloatBarAlphaObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The alpha is read inside the delayed block, so the value pushed is whatever is
            // stored when the block runs, not when the change was reported.
            runDelayed {
                DisplayDataManager.updateFloatBarAlpha(FloatBarUtil.getFloatBarAlpha())
            }
        }
    }

    private val mPermanentFloatBarSize: PermanentModeFloatBarSizeObserver = object : PermanentModeFloatBarSizeObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            runDelayed{
                // Like the alpha observer, the size is read inside the delayed block rather than
                // at notification time.
                DisplayDataManager.notifyFloatBarSize(FloatBarUtil.compatibleFloatBarHeight)
            }
        }
    }
    private val mPermanentYPositionObserver: FloatBarYPositionObserve = object : FloatBarYPositionObserve() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            runDelayed{
                DisplayDataManager.notifyFloatBarPosition(FloatBarUtil.getFloatBarPosition())
            }
        }
    }
    private val mLeftRightPositionObserve: LeftRightPositionObserve = object : LeftRightPositionObserve() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            runDelayed{
                DisplayDataManager.notifyFloatBarLeft(FloatBarUtil.getFloatBarIsLeft())
            }
        }
    }

    private val mPermanentObserver: FloatBarPermanentObserver = object : FloatBarPermanentObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Only a stored value of exactly 1 counts as permanent; 0 or any other value sends
            // false.
            if (CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(mContext) == 1) {
                DisplayDataManager.notifyFloatBarPermanent(true)
            } else {
                DisplayDataManager.notifyFloatBarPermanent(false)
            }
        }
    }

    private val mCalvoVoSlideTypeObserver: CalvoVoSlideTypeObserver =
        object : CalvoVoSlideTypeObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val systemUiSlideGestureEnable =
                    CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(mContext)
                DisplayDataManager.notifySystemUiSlideGestureChange(
                    systemUiSlideGestureEnable
                )
                // An enabled system UI slide gesture removes the InputEventSubject from the active
                // manager. A disabled one resubscribes the existing subject, or builds a new one
                // on App.sContext when the manager has none. If there is no active manager,
                // nothing changes.
                if (systemUiSlideGestureEnable) {
                    CalvoVoSubjectManager.getActiveInstance()?.let { manager ->
                        manager.getCalvoVoSubject(InputEventSubject::class.java.simpleName)?.let {
                            CalvoVoSubjectManager.getActiveInstance()
                                ?.unsubscribe(it)
                        } ?: DebugLog.e(TAG, "FloatBarPermanentObserver true InputEventSubject is null")
                    }
                } else {
                    CalvoVoSubjectManager.getActiveInstance()?.let { manager ->
                        manager.getCalvoVoSubject(InputEventSubject::class.java.simpleName)
                            ?.let {
                                CalvoVoSubjectManager.getActiveInstance()
                                    ?.subscribe(it)
                            } ?: CalvoVoSubjectManager.getActiveInstance()
                            ?.subscribe(InputEventSubject(App.sContext))
                    }
                }
                SettingsSearchProxyManager.getInstance()
                    .updateNonIndexableKeys(App.sContext, null)
            }
        }

    private val mCircleDockSwitchObserver: CircleDockSwitchObserver =
        object : CircleDockSwitchObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                DebugLog.d(TAG, " mCircleDockSwitchObserver onChange selfChange is $selfChange")
                val isEnter = CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(
                    mContext
                ) == 1 //控制转移停靠的单独开关
                CommonUtils.setComponentEnabledSetting(isEnter)
                // Picks at most one drag listener. Roulette switch 1 selects the circle listener.
                // Otherwise the reception listener is used only when the transfer dock is not
                // shielded, the PriviVex switch is 1 and drag listening is supported; otherwise
                // both are removed. Example: roulette 0, switch 1, not shielded, supported gives
                // the reception listener.
                if (RealmeUtils.getSpaceRouletteSwitchValue(mContext) == 1) {
                    // 空间轮盘开关开启时使用轮盘拖拽监听
                    DebugLog.d(TAG, "mCircleDragListener.registerDragAndDropListener")
                    // The other listener is unregistered before registering, so the circle and
                    // reception listeners are never both active from this observer.
                    mDragReceptionListener.unRegisterDragAndDropListener()
                    mCircleDragListener.registerDragAndDropListener()
                } else if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK
                    && isEnter && CalvoVoFeatureOption.IS_FILE_DOCK_DRAG_LISTEN_SUPPORT
                ) {
                    DebugLog.d(TAG, "mDragReceptionListener.registerDragAndDropListener")
                    mCircleDragListener.unRegisterDragAndDropListener()
                    mDragReceptionListener.registerDragAndDropListener()
                } else {
                    mDragReceptionListener.unRegisterDragAndDropListener()
                    mCircleDragListener.unRegisterDragAndDropListener()
                    DebugLog.d(TAG, "mCircleDockSwitchObserver is off")
                }
            }
        }

    /**
     * Unlike the toggle observer, the component enable state here follows the PriviVex switch
     * alone, without checking the main toggle.
     */
    private val mPriviVexSwitchObserver: PriviVexSwitchObserver =
        object : PriviVexSwitchObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val isShowPriviVexEnter =
                    CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(context) == 1 //控制转移停靠的单独开关
                CommonUtils.setComponentEnabledSetting(isShowPriviVexEnter)
                DebugLog.d(TAG, "mPriviVexSwitchObserver onChange isShowPriviVexEnter $isShowPriviVexEnter")
                // 判断是否支持注册转移停靠拖拽监听能力
                if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK
                    && isShowPriviVexEnter && CalvoVoFeatureOption.IS_FILE_DOCK_DRAG_LISTEN_SUPPORT
                ) {
                    // 使用空间轮盘时不注册转移停靠拖拽监听
                    if (!RealmeUtils.isNeedUserAiLoop()) {
                        // 注册拖拽监听
                        mDragReceptionListener.registerDragAndDropListener()
                    }
                } else {
                    mDragReceptionListener.unRegisterDragAndDropListener()
                }
                SettingsSearchProxyManager.getInstance()
                    .updateNonIndexableKeys(App.sContext, null)
            }
        }

   private val mPriviVexSyncObserver: PriviVexSyncObserver =
        object : PriviVexSyncObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // The statistic is recorded on every change, on or off, but the account login
                // panel is shown only when sync turns on.
                val isOpen = CalvoVoSettingsValueProxy.getOverlayPriviVexSync(context) == 1
                StatisticsHelper.onPriviVexToggleData("transfer_dock_auto_sync_toggle", isOpen)
                if (isOpen) {
                    ResidentDataManager.toShowAccountLoginPanel()
                }
                SettingsSearchProxyManager.getInstance().updateNonIndexableKeys(App.sContext, null)
            }
        }


    /**
     * Declared after the observers that use it. This works because the observers read it only
     * inside onChange, which can fire only after onSubscribe registers them, once construction is
     * done.
     */
    internal val mDragReceptionListener: DragReceptionListener = DragReceptionListener()
    private val mCircleDragListener: CircleDragListener = CircleDragListener()

    /**
     * Left empty because every update is driven by the individual observers' onChange callbacks.
     */
    override fun notifyChange() {
    }

    /**
     * Registers every observer. The circle-dock observer is registered only on Realme devices with
     * space roulette support, and onUnsubscribe uses the same check before unregistering it.
     */
    override fun onSubscribe() {
        mCalvoVoToggleObserver.register(mContext)
        mAlphaObserver.register(mContext)
        mPermanentObserver.register(mContext)
        mCalvoVoSlideTypeObserver.register(mContext)
        mPriviVexSwitchObserver.register(mContext)
        mPriviVexSyncObserver.register(mContext)
        if (RealmeUtils.isRealmeBrand() && CalvoVoFeatureOption.IS_SPACE_ROULETTE_SUPPORT) {
            mCircleDockSwitchObserver.register(mContext)
        }
        // register permanent info observer
        mPermanentFloatBarSize.register(mContext)
        mPermanentYPositionObserver.register(mContext)
        mLeftRightPositionObserve.register(mContext)
        val isEnter =
            CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(mContext) == 1 //控制转移停靠的单独开关
        // Chooses the starting drag listener from current values. This uses isNeedUserAiLoop,
        // while the circle-dock observer decides by the roulette switch value. If neither branch
        // matches, no listener is registered and only a log line is written.
        if (RealmeUtils.isNeedUserAiLoop()) {
            mCircleDragListener.registerDragAndDropListener()
        } else if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK
            && isEnter && CalvoVoFeatureOption.IS_FILE_DOCK_DRAG_LISTEN_SUPPORT
        ) {
            // 注册拖拽监听
            mDragReceptionListener.registerDragAndDropListener()
            // On roulette-capable Realme devices, any circle listener is removed so that only the
            // reception listener stays active.
            if (RealmeUtils.isRealmeBrand() && CalvoVoFeatureOption.IS_SPACE_ROULETTE_SUPPORT) {
                mCircleDragListener.unRegisterDragAndDropListener()
            }
        } else {
            DebugLog.d(TAG, "PriviVex is off")
        }
        // Refreshes the search keys once, after all registrations, so they match the state just
        // applied.
        SettingsSearchProxyManager.getInstance().updateNonIndexableKeys(App.sContext, null)
    }

    /**
     * Unregisters the same observers that onSubscribe registered. The circle listener is torn down
     * only on roulette-capable Realme devices.
     */
    override fun onUnsubscribe() {
        mAlphaObserver.unregister(mContext)
        mPermanentObserver.unregister(mContext)
        mCalvoVoSlideTypeObserver.unregister(mContext)
        mPriviVexSwitchObserver.unregister(mContext)
        mPriviVexSyncObserver.unregister(mContext)
        mCalvoVoToggleObserver.unregister(mContext)
        if (RealmeUtils.isRealmeBrand() && CalvoVoFeatureOption.IS_SPACE_ROULETTE_SUPPORT) {
            mCircleDockSwitchObserver.unregister(mContext)
            // 支持空间轮盘时注销轮盘拖拽监听
            mCircleDragListener.unRegisterDragAndDropListener()
        }
        mPermanentFloatBarSize.unregister(mContext)
        mPermanentYPositionObserver.unregister(mContext)
        mLeftRightPositionObserve.unregister(mContext)
        // The reception listener's teardown checks only the shield and support flags, not the
        // PriviVex switch, so it is unregistered whatever the switch currently reads.
        if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK && CalvoVoFeatureOption.IS_FILE_DOCK_DRAG_LISTEN_SUPPORT) {
            // 判断是否支持注册转移停靠拖拽监听能力
            mDragReceptionListener.unRegisterDragAndDropListener()
        }
    }

    companion object {
        private const val TAG = "SettingValueSubject"
    }
}

/*
 * Holds three overlay switches in memory (recent, concise, dynamic), pushes them to UI consumers,
 * opens the settings screen and runs version checks through SauHelper. Each subscribe method
 * stores its consumer and at once feeds it the current flag through a one-shot Observable built on
 * the matching ShowSource object, which reads the flag back from this object.
 * observerSettingValueChange updates a flag and replays it by resubscribing the stored consumer,
 * so a consumer only sees changes after it has subscribed once. The SauHelper paths need
 * subscribeRequestSau to have stored a service context before checkVersion or
 * NewVersionMissingTask run.
 */
package com.oplus.models.dataHandlerImpls

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SauHelper
import com.oplus.compat.app.ActivityLauncher
import com.oplus.compat.support.exception.CompatException
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.panelview.calvovo.interfaces.ISettingUIHandler
import com.oplus.smartsidebar.permanent.models.SceneDataManager
import com.oplus.smartsidebar.utils.ResourceUtil

/**
 * Use to manage data between preview recent data and setting data
 */
object SettingDataHandlerImpl : ISettingUIHandler {

    private const val CALVOVO_SETTING_ACTIVITY =
        "com.oplus.smartsidebar.settings.CalvoVoSettingsActivity"
    private const val CALVOVO_SETTING_ACTION =
        "oplus.intent.action.CALVOVO"

    private const val SAU_TIMES = "sau_show_time"
    /**
     * The last consumer passed to each subscribe method, kept so observerSettingValueChange can
     * push new values to it; a later subscription replaces the earlier one.
     */
    private var mShowSceneConsumer: Consumer<Boolean>? = null
    private var mRecentConsumer: Consumer<Boolean>? = null
    private var mAppLabelConsumer: Consumer<Boolean>? = null
    internal var TAG = "SettingDataHandleImpl"
    /**
     * Initial values are read once, when the object is first loaded, from App.sContext; each flag
     * is true only when the stored setting equals 1.
     */
    internal var mIsShowRecent =
        CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext) == 1

    internal var mIsShowConcise =
        CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext) == 1
    internal var mIsShowDymanic = (CalvoVoSettingsValueProxy.getOverlayShowDymanic(App.sContext)
            == 1)
    /**
     * Set only by subscribeRequestSau when it gets a non-null context; as a lateinit property,
     * reading it before that throws.
     */
    internal lateinit var mServiceContext: Context

    /**
     * subscribe recent data which need show on preview
     * @param consumer the observer
     */
    override fun subscribeRecentDataShow(consumer: Consumer<Boolean>) {
        DebugLog.d(TAG, "subscribeRecentDataShow $mIsShowRecent")
        mRecentConsumer = consumer
        // Observable.create runs RecentShowSource at subscribe time, so the consumer receives
        // mIsShowRecent on the calling thread before this method returns.
        Observable.create(RecentShowSource).subscribe(consumer)
    }

    /**
     * subscribe show app label switch status
     * @param consumer the observer
     */
    override fun subscribeShowAppLabel(consumer: Consumer<Boolean>) {
        DebugLog.d(TAG, "subscribeShowAppLabel $mIsShowConcise")
        mAppLabelConsumer = consumer
        Observable.create(AppLabelShowSource).subscribe(consumer)
    }

    /**
     * subscribe scene data
     * @param consumer the observer
     */
    override fun subscribeShowSceneData(consumer: Consumer<Boolean>) {
        mShowSceneConsumer = consumer
        DebugLog.d(TAG, "subscribeShowSceneData $mIsShowDymanic")
        Observable.create(SceneShowSource).subscribe(consumer)
    }

    /**
     * interface method, <link>ISettingUIHandler.onSettingBtnClicked</link>
     */
    override fun onSettingBtnClicked() {
        DebugLog.d(TAG, "onLaunchSettingActivity")
        // Does nothing when CalvoVoUtils.getTopActivity() already reports the settings activity
        // class name.
        if (CALVOVO_SETTING_ACTIVITY != CalvoVoUtils.getTopActivity()) {
            // FLAG_ACTIVITY_NEW_TASK is required because App.sContext is not an activity context;
            // setPackage limits resolution of the action to this app's own package.
            val intent = Intent(CALVOVO_SETTING_ACTION)
            with(intent) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                setPackage(App.sContext.packageName)
            }

            try {
                CalvoVoUtils.handleAppFromControlCenter(App.sContext.packageName)
                // On a tablet in landscape the start goes through ActivityLauncher, otherwise
                // App.sContext starts it directly; only ActivityNotFoundException and
                // CompatException are caught, logged and dropped.
                if (ResourceUtil.isTablet() && !ResourceUtil.isPortrait()) {
                    ActivityLauncher.startActivity(intent)
                } else {
                    App.sContext.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                DebugLog.e(TAG, "onLaunchSettingActivity", e)
            } catch (e: CompatException) {
                DebugLog.e(TAG, "onLaunchSettingActivity", e)
            }
        }
    }

    /**
     *  subscribe request sau server
     *  @param enable,true request wile do subscribe, and will not do anything if disable
     *  @param serviceContext ,the service context
     */
    fun subscribeRequestSau(
        enable: Boolean,
        serviceContext: Context?,
        needRefresh: Boolean
    ) {
        // A null serviceContext keeps any previously stored context, so some earlier call must
        // have passed one before the SauHelper calls below can read mServiceContext.
        serviceContext?.let {
            mServiceContext = serviceContext
        }
        // When disabled it only logs and returns, yet a non-null context has already been stored
        // above.
        if (!enable) {
            DebugLog.e(TAG, "subscribeRequestSau  $enable")
            return
        }
        // requestForSau is called only when SauHelper.checkSau reports a new version; otherwise
        // the method ends silently.
        val hasNewVersion = SauHelper.checkSau(mServiceContext)
        if (hasNewVersion) {
            DebugLog.d(TAG, "subscribeRequestSau  has new version ")
            SauHelper.requestForSau(mServiceContext, false, true, true)
        }
    }

    /**
     * Returns the result of SauHelper.checkSau; when it is false, NewVersionMissingTask is posted
     * to the main thread handler and runs there asynchronously.
     */
    fun checkVersion(): Boolean {
        val hasNewVersion = SauHelper.checkSau(mServiceContext)
        if (hasNewVersion == false) {
            ThreadUtil.mainHandler.post(NewVersionMissingTask)
        }
        return hasNewVersion
    }

    /**
     * used to handle value change of setting, such as show new scene or recent
     * @param type key string value of setting
     * @param value value of switch
     *
     */
    fun observerSettingValueChange(type: String, value: Boolean) {
        Log.e(TAG, "observerSettingValueChange $type")
        // type is a settings key, and keys other than the three below are ignored. Example:
        // ("edge_panel_concise_mode", true) sets mIsShowConcise, and a stored label consumer is
        // resubscribed and receives false, because AppLabelShowSource emits the negation.
        when (type) {
            "edge_panel_overlay_show_recent" -> {
                mIsShowRecent = value
                // Resubscribing with the stored consumer is how the new value reaches it; with no
                // earlier subscription only the flag changes.
                mRecentConsumer?.run {
                    subscribeRecentDataShow(this)
                    DebugLog.d(TAG, "onNext $mIsShowRecent")
                }
            }
            "edge_panel_dymanic_function" -> {
                mIsShowDymanic = value
                mShowSceneConsumer?.run {
                    subscribeShowSceneData(this)
                    DebugLog.d(TAG, "onNext $mIsShowDymanic")
                }
                // Runs on every dynamic-switch change, whether or not a scene consumer is stored.
                SceneDataManager.clearLastCheckedClass()
            }
            "edge_panel_concise_mode" -> {
                mIsShowConcise = value
                mAppLabelConsumer?.run {
                    subscribeShowAppLabel(this)
                    DebugLog.d(TAG, "onNext $mIsShowConcise")
                }
            }
        }
    }
}

/*
 * Serves a command protocol over ContentProvider.call: the method name picks a sidebar feature to
 * open, close, set or query, and the reply Bundle carries a result code plus display and speech
 * text under the apiproxy_biz keys. The CRUD overrides are inert, so call is the only working
 * entry point. Each request first passes a chain of gates: force-control state, feature support,
 * the master toggle, the transfer-dock and sync switches, and the float-bar mode. A request that
 * fails a gate returns at once with failure text and may open the matching settings screen. Query
 * methods then fill a card description through the build and query helpers, while other methods
 * write a setting_info value into system settings or launch an activity_action from extras.
 */
package com.coloros.calvovo.api

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.coloros.common.App
import com.coloros.common.settingsvalue.AbsSettingsValueProxy
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.utils.FloatBarUtil
import forcecontrol.ForceControlState
import com.oplus.smartsidebar.utils.TipsStore

/**
 * Holds no state of its own; every call reads and writes settings through the proxy and helper
 * objects, so concurrent calls see only what those stores hold.
 */
class AssistantProvider : ContentProvider() {

    companion object {

        private const val TAG = "AssistantProvider"

        /**
         * Jump type placed in the "type" field by buildApiJumpDataString, where "data" then
         * carries an API method name for the caller to invoke.
         */
        private const val JUMP_TYPE_API = 1

        /**
         * Jump type placed in the "type" field by buildFeedbackJumpDataString, where "data" then
         * carries a package name and an intent action to start.
         */
        private const val JUMP_TYPE_ACTIVITY = 3

        private const val CLOSE_SIDEBAR_SWITCH = "close_sidebar_switch"

        private const val OPEN_SIDEBAR_SWITCH = "open_sidebar_switch"

        private const val OPEN_SIDEBAR_SETTINGS_PAGE = "open_sidebar_settings_page"

        private const val OPEN_SIDEBAR_SCENE_PAGE = "open_sidebar_scene_page"

        private const val OPEN_SIDEBAR_SCENE_SWITCH = "open_sidebar_scene_switch"

        private const val CLOSE_SIDEBAR_SCENE_SWITCH = "close_sidebar_scene_switch"

        private const val API_METHOD_OPEN_CLOUD_SYNC = "open_sidebar_tranfer_dock_sync_switch"

        private const val API_METHOD_CLOSE_CLOUD_SYNC = "close_sidebar_tranfer_dock_sync_switch"

        private const val API_METHOD_OPEN_CLOUD_SYNC_WITH_MOBILE_CONNECT =
            "open_sidebar_tranfer_dock_sync_with_traffic_switch"

        private const val API_METHOD_CLOSE_CLOUD_SYNC_WITH_MOBILE_CONNECT =
            "close_sidebar_tranfer_dock_sync_with_traffic_switch"

        private const val SPECIAL_METHOD_OPEN_CLOUD_SYNC =
            "open_sidebar_transfer_dock_sync_switch"

        private const val SPECIAL_METHOD_CLOSE_CLOUD_SYNC =
            "close_sidebar_transfer_dock_sync_switch"

        private const val SPECIAL_METHOD_OPEN_CLOUD_SYNC_WITH_MOBILE_CONNECT =
            "open_sidebar_transfer_dock_sync_with_traffic_switch"

        private const val SPECIAL_METHOD_CLOSE_CLOUD_SYNC_WITH_MOBILE_CONNECT =
            "close_sidebar_transfer_dock_sync_with_traffic_switch"

        private const val API_OPEN_SIDEBAR_TRANFER_DOCK_PAGE = "open_sidebar_tranfer_dock_page"

        private const val API_OPEN_SIDEBAR_FLOATBAR_SETTING_PAGE = "open_sidebar_floatbar_setting_page"

        /**
         * Result code key, set only by setFeedBackParamByBundle: 1 means the request was refused,
         * 0 means success.
         */
        private const val FEED_BACK_CODE = "apiproxy_biz_code"

        private const val FEED_BACK_TEXT_KEY = "apiproxy_biz_text"

        private const val FEED_BACK_TTS_KEY = "apiproxy_biz_tts"

        /**
         * Card type for a single on/off switch, filled by doQueryAndSetResultBundle with a status
         * and an open and a close method name.
         */
        private const val FEED_BACK_CARD_TYPE_SWITCH = 1

        /**
         * Card type for a list of selectable API items, filled by
         * queryFloatBarSettingsAndSetResultBundle with a JSON array.
         */
        private const val FEED_BACK_CARD_TYPE_API_LIST = 2

        private const val FEED_BACK_CARD_TYPE_KEY = "apiproxy_biz_ui_card_type"

        private const val FEED_BACK_SWITCH_STATUS_KEY = "apiproxy_biz_switch_status"

        private const val FEED_BACK_SWITCH_OPEN_API_CODE = "apiproxy_biz_switch_open_api"

        private const val FEED_BACK_SWITCH_CLOSE_API_CODE = "apiproxy_biz_switch_close_api"

        private const val FEED_BACK_SWITCH_JUMP_DATA_KEY = "apiproxy_biz_jump_data"

        private const val FEED_BACK_LIST_API_CODE = "apiproxy_biz_api_list_api"

        private const val FEED_BACK_TYPE_KEY = "type"

        private const val FEED_BACK_DATA_KEY = "data"

        private const val FEED_BACK_PKG_KEY = "packageName"

        private const val FEED_BACK_ACTION_KEY = "actionName"

        private const val FEED_BACK_TITLE_KEY = "title"

        private const val FEED_BACK_SUB_TITLE_KEY = "subTitle"

        private const val FEED_BACK_SORT_KEY = "sort"

        private const val FEED_BACK_SELECTED_KEY = "selected"

        /**
         * Extras key holding caller-supplied text, echoed as both display and speech text once a
         * request succeeds.
         */
        private const val SUCCESS_FEED_BACK_KEY = "success_feed_back"

        /**
         * Extras key for a "table#type#key#value" string that call writes into system settings.
         */
        private const val SETTING_INFO_KEY = "setting_info"

        /**
         * Extras key for an intent action that call starts when no setting_info is given.
         */
        private const val ACTION_INFO_KEY = "activity_action"

        private const val EDGE_PANEL_SETTINGS_ACTIVITY_ACTION = "oplus.intent.action.CALVOVO"

        private const val EDGE_PANEL_FLOAT_BAR_SETTING_ACTIVITY_ACTION = "oplus.intent.action.CALVOVO.FLOAT.SETTINGS"

        private const val METHOD_OPEN_FLOAT_BAR_PERMANENT = "open_floatbar_permanent_switch"

        private const val METHOD_OPEN_FLOAT_BAR_AUTO_HIDE = "close_floatbar_permanent_switch"

        private const val EDGE_PANEL_TRANSFER_DOCK_ACTIVITY_ACTION = "oplus.intent.action.CALVOVO_TRANSFER_DOCK"

        /**
         * The query_, set_ and open_ prefixes decide which methods go through the toggle and
         * switch gates in call; close_ methods skip those gates.
         */
        private const val METHOD_QUERY_PREFIX = "query_"

        private const val METHOD_SET_PREFIX = "set_"

        private const val METHOD_OPEN_PREFIX = "open_"

        private const val CLOSE_SIDEBAR_RECENT_FILE_SWITCH = "close_recent_file_switch"

        private const val OPEN_SIDEBAR_RECENT_FILE_SWITCH = "open_recent_file_switch"

        private const val METHOD_OPEN_SHOW_LABEL_SWITCH = "open_show_label_switch"
        private const val METHOD_CLOSE_SHOW_LABEL_SWITCH = "close_show_label_switch"

        private const val METHOD_OPEN_RECENT_APP_SWITCH = "open_recent_app_switch"

        private const val METHOD_CLOSE_RECENT_APP_SWITCH = "close_recent_app_switch"

        /**
         * Holds the same string as OPEN_SIDEBAR_RECENT_FILE_SWITCH; either constant matches the
         * same method name.
         */
        private const val METHOD_OPEN_RECENT_FILE_SWITCH = "open_recent_file_switch"

        private const val METHOD_QUERY_SHOW_APP_NAMES_SWITCH_SETTINGS = "query_sidebar_show_app_names_settings"

        private const val METHOD_QUERY_SHOW_RECENT_APP_SWITCH_SETTINGS =
            "query_sidebar_show_recent_app_settings"

        private const val METHOD_QUERY_TRANSFER_DOCK_SYNC_SWITCH_SETTINGS = "query_transfer_dock_sync_settings"

        private const val METHOD_QUERY_SHOW_RECENT_FILE_SWITCH_SETTINGS =
            "query_sidebar_show_recent_file_settings"

        /**
         * Holds the same string as CLOSE_SIDEBAR_RECENT_FILE_SWITCH.
         */
        private const val METHOD_CLOSE_RECENT_FILE_SWITCH = "close_recent_file_switch"
        private const val METHOD_QUERY_FLOAT_BAR_SETTINGS = "query_sidebar_floatbar_settings"

        private const val SPECIAL_METHOD_SET_FLOAT_BAR_TRANSPARENCY = "set_floatbar_transparency"
        private const val SPECIAL_METHOD_RESTORE_FLOAT_BAR_SETTINGS = "set_floatbar_settings_restore"

        private const val SPECIAL_METHOD_SET_FLOAT_UP_DOWN = "set_floatbar_up_down"

        private const val METHOD_QUERY_TRANSFER_DOCK_SYNC_BY_TRAFFIC_SWITCH_SETTINGS =
            "query_transfer_dock_sync_with_traffic_settings"

        /**
         * Fixed title and subtitle strings shown on the two float-bar list items built by
         * buildFloatBarApiList.
         */
        private const val FEED_BACK_FLOAT_BAR_CARD_VIEW_TITLE = "浮标设置"

        private const val FEED_BACK_FLOAT_BAR_CARD_VIEW_SUB_TITLE_PERMANENT = "常驻"

        private const val FEED_BACK_FLOAT_BAR_CARD_VIEW_SUB_TITLE_AUTO_HIDE = "自动隐藏"

        private const val FEED_BACK_API_CODE = "api"

        /**
         * User-facing refusal messages; each is sent as both display and speech text through
         * setFeedBackParamByBundle.
         */
        private const val FEED_BACK_SIDEBAR_NOT_ENABLE = "抱歉，暂不支持设置智能侧边栏开关"

        private const val FEED_BACK_SIDEBAR_FUNCTION_NOT_SUPPORT = "抱歉，暂不支持该功能。"

        private const val FEED_BACK_SIDEBAR_CLOSE = "请先开启智能侧边栏总开关。"

        private const val FEED_BACK_SIDEBAR_TRANSFER_DOCK_CLOSE = "请先开启智能侧边栏-中转站开关。"

        private const val FEED_BACK_SIDEBAR_TRANSFER_DOCK_SYNC_CLOSE = "请先开启智能侧边栏-中转站-内容同步开关。"

        private const val FEED_BACK_SIDEBAR_TRANSFER_DOCK_SYNC_LOGIN = "请先登录账号。"

        private const val FEED_BACK_SIDEBAR_HIDE_MODE_FOR_TRANSPARENCY = "浮标常驻状态下才可调节透明度。"

        private const val FEED_BACK_SIDEBAR_HIDE_MODE_FOR_UP_DOWN = "浮标常驻状态下才可调节浮标上下位置。"

        /**
         * A setting_info string must split on '#' into exactly this many parts, so a value that
         * itself contains '#' is ignored.
         */
        private const val SETTING_INFO_ARRAY_SIZE = 4
    }

    /**
     * Nothing to set up; every request reads state lazily through App.sContext or context inside
     * call.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Queries, inserts, updates and deletes are not supported; they return null or 0 and touch no
     * data.
     */
    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        return 0
    }

    /**
     * Runs the gates in a fixed order, each able to end the request early, then performs the
     * action. Example: "set_floatbar_transparency" with the master toggle on and the float bar in
     * auto-hide mode passes the first gates. It then fails the float-bar check, gets code 1 with
     * the transparency message, and opens the float-bar settings screen. Any exception, for
     * example from a non-numeric Int value, is logged, and the Bundle built up to that point is
     * returned.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        DebugLog.d(TAG, "AssistantProvider call:method:$method")
        // An empty method name gets null instead of a feedback Bundle.
        if (TextUtils.isEmpty(method)) {
            return null
        }
        // Shared reply object; gates and helpers write into it, and it is returned as is when
        // nothing writes, such as a success with no success_feed_back.
        val feedBack = Bundle()
        try {

            // Turning the sidebar itself on or off is refused whenever the force-control state is
            // anything other than 0 or -1.
            if (method == OPEN_SIDEBAR_SWITCH || method == CLOSE_SIDEBAR_SWITCH) {
                val forceControlResult = ForceControlState.getState(null)
                if (forceControlResult != 0 &&
                    forceControlResult != -1
                ) {
                    DebugLog.d(TAG, "sidebar switch is customized")
                    setFeedBackParamByBundle(
                        feedBack,
                        false,
                        FEED_BACK_SIDEBAR_NOT_ENABLE
                    )
                    return feedBack
                }
            }

            // Scene page and scene switch requests depend on the scene feature flag and are
            // refused when it is off.
            if ((method == OPEN_SIDEBAR_SCENE_PAGE
                        || method == OPEN_SIDEBAR_SCENE_SWITCH
                        || method == CLOSE_SIDEBAR_SCENE_SWITCH)
                && !CommonFeatureOption.sIsSceneSwitchSupport) {
                DebugLog.d(TAG, "Dynamic  is not support")
                setFeedBackParamByBundle(
                    feedBack,
                    false,
                    FEED_BACK_SIDEBAR_FUNCTION_NOT_SUPPORT
                )
                return feedBack
            }

            // Recent-file switch requests are refused when the file-bag shield flag is set.
            if ((method == OPEN_SIDEBAR_RECENT_FILE_SWITCH
                        || method == CLOSE_SIDEBAR_RECENT_FILE_SWITCH)
                && CalvoVoFeatureOption.IS_SHIELD_FILE_BAG) {
                DebugLog.d(TAG, "RecentFile  is not support")
                setFeedBackParamByBundle(
                    feedBack,
                    false,
                    FEED_BACK_SIDEBAR_FUNCTION_NOT_SUPPORT
                )
                return feedBack
            }

            // Only open_, set_ and query_ methods pass the gates in this block; close_ methods go
            // straight to the action handling below.
            if (method.startsWith(METHOD_OPEN_PREFIX)
                || method.startsWith(METHOD_SET_PREFIX)
                || method.startsWith(METHOD_QUERY_PREFIX)
            ) {
                // With the master toggle off, every gated method except the settings-page opener
                // stops here. open_sidebar_switch alone falls through so it can turn the toggle
                // on, unless the force-control state is 2.
                if (CalvoVoSettingsValueProxy.getToggleState(App.sContext) != 1
                    && method != OPEN_SIDEBAR_SETTINGS_PAGE) {
                    val forceClosed = ForceControlState.getState(null) == 2
                    DebugLog.d(TAG, "sidebar switch is off, forceClosed:$forceClosed")
                    if (forceClosed) {
                        setFeedBackParamByBundle(
                            feedBack,
                            false,
                            FEED_BACK_SIDEBAR_NOT_ENABLE
                        )
                        return feedBack
                    } else if (method != OPEN_SIDEBAR_SWITCH) {
                        // Other methods are refused and the sidebar settings screen is opened so
                        // the user can turn the toggle on.
                        setFeedBackParamByBundle(
                            feedBack,
                            false,
                            FEED_BACK_SIDEBAR_CLOSE
                        )
                        startActivityByAction(EDGE_PANEL_SETTINGS_ACTIVITY_ACTION)
                        return feedBack
                    }
                }

                // Sync-related opens and queries need the transfer-dock switch first; if it is not
                // 1, the request is refused and the transfer-dock screen is opened.
                if (method == SPECIAL_METHOD_OPEN_CLOUD_SYNC
                    || method == SPECIAL_METHOD_OPEN_CLOUD_SYNC_WITH_MOBILE_CONNECT
                    || method == METHOD_QUERY_TRANSFER_DOCK_SYNC_SWITCH_SETTINGS || method == METHOD_QUERY_TRANSFER_DOCK_SYNC_BY_TRAFFIC_SWITCH_SETTINGS) {
                    if (CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(App.sContext) != 1) {
                        DebugLog.d(TAG, "sidebar transfer dock switch is off")
                        setFeedBackParamByBundle(
                            feedBack,
                            false,
                            FEED_BACK_SIDEBAR_TRANSFER_DOCK_CLOSE
                        )
                        startActivityByAction(EDGE_PANEL_TRANSFER_DOCK_ACTIVITY_ACTION)
                        return feedBack
                    }

                    // Opening cloud sync also needs a logged-in account; only after that check
                    // does openCloudSync run, and the request then continues to the extras
                    // handling below.
                    if (method == SPECIAL_METHOD_OPEN_CLOUD_SYNC) {
                        if (!CloudSyncSwitchHelper.isAccountLogin()) {
                            DebugLog.d(TAG, "account has not login")
                            setFeedBackParamByBundle(
                                feedBack,
                                false,
                                FEED_BACK_SIDEBAR_TRANSFER_DOCK_SYNC_LOGIN
                            )
                            CalvoVoSettingsValueProxy.setOverlayPriviVexSync(
                                App.sContext,
                                1
                            )
                            return feedBack
                        }
                        CloudSyncSwitchHelper.openCloudSync()
                    }

                    // The cellular-sync open and its query need the content-sync switch to be 1 as
                    // well, so the checks nest: transfer dock, then sync, then cellular.
                    if (method == SPECIAL_METHOD_OPEN_CLOUD_SYNC_WITH_MOBILE_CONNECT
                        || method == METHOD_QUERY_TRANSFER_DOCK_SYNC_BY_TRAFFIC_SWITCH_SETTINGS) {
                        if (CalvoVoSettingsValueProxy.getOverlayPriviVexSync(App.sContext) != 1) {
                            DebugLog.d(TAG, "sidebar transfer dock sync switch is off")
                            setFeedBackParamByBundle(
                                feedBack,
                                false,
                                FEED_BACK_SIDEBAR_TRANSFER_DOCK_SYNC_CLOSE
                            )
                            startActivityByAction(EDGE_PANEL_TRANSFER_DOCK_ACTIVITY_ACTION)
                            return feedBack
                        }

                        // Only the open method changes state here; the query method just passed
                        // the same gates and goes on to the query branch.
                        if (method == SPECIAL_METHOD_OPEN_CLOUD_SYNC_WITH_MOBILE_CONNECT) {
                            CloudSyncSwitchHelper.openAllowCellularSync()
                        }
                    }
                }
                // Transparency and up/down position can only change while the float bar is
                // permanent (value 1); in auto-hide mode each gets its own message and the
                // float-bar settings screen opens.
                if (method == SPECIAL_METHOD_SET_FLOAT_BAR_TRANSPARENCY || method == SPECIAL_METHOD_SET_FLOAT_UP_DOWN) {
                    val floatBarPermanent =
                        CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1
                    if (!floatBarPermanent && method == SPECIAL_METHOD_SET_FLOAT_BAR_TRANSPARENCY) {
                        // 自动隐藏下不能调整透明度
                        setFeedBackParamByBundle(
                            feedBack,
                            false,
                            FEED_BACK_SIDEBAR_HIDE_MODE_FOR_TRANSPARENCY
                        )
                        startActivityByAction(EDGE_PANEL_FLOAT_BAR_SETTING_ACTIVITY_ACTION)
                        return feedBack
                    }else if (!floatBarPermanent && method == SPECIAL_METHOD_SET_FLOAT_UP_DOWN) {
                        // 自动隐藏下不能调整上下
                        setFeedBackParamByBundle(
                            feedBack,
                            false,
                            FEED_BACK_SIDEBAR_HIDE_MODE_FOR_UP_DOWN
                        )
                        startActivityByAction(EDGE_PANEL_FLOAT_BAR_SETTING_ACTIVITY_ACTION)
                        return feedBack
                    }
                }
            }
            // Close methods for sync reach here without the gates above, so they run even when the
            // sidebar toggle is off.
            if (method == SPECIAL_METHOD_CLOSE_CLOUD_SYNC) {
                CloudSyncSwitchHelper.closeCloudSync()
            }

            if (method == SPECIAL_METHOD_CLOSE_CLOUD_SYNC_WITH_MOBILE_CONNECT) {
                CloudSyncSwitchHelper.closeAllowCellularSync()
            }

            // The restore method still continues below, so setting_info or activity_action extras
            // can also apply and success text can be added.
            if (method == SPECIAL_METHOD_RESTORE_FLOAT_BAR_SETTINGS) {
                reStoreFloatBarSettings()
            }

            // Queries return right after filling the card and never read setting_info or
            // activity_action.
            if (method.startsWith(METHOD_QUERY_PREFIX)) {
                when (method) {
                    METHOD_QUERY_FLOAT_BAR_SETTINGS -> {
                        queryFloatBarSettingsAndSetResultBundle(feedBack)
                    }
                    else -> {
                        doQueryAndSetResultBundle(method, feedBack)
                    }
                }
                // Success text is optional here; without it the reply carries no result code, only
                // the card fields.
                val successFeedBack = extras?.getString(SUCCESS_FEED_BACK_KEY)
                if (successFeedBack != null) {
                    feedBack.putString(FEED_BACK_TEXT_KEY, successFeedBack)
                    feedBack.putString(FEED_BACK_TTS_KEY, successFeedBack)
                }
                return feedBack
            }

            // setting_info takes priority: when it is present, activity_action is ignored even if
            // both are given.
            val settingInfo = extras?.getString(SETTING_INFO_KEY)
            val activityAction = extras?.getString(ACTION_INFO_KEY)
            val successFeedBack = extras?.getString(SUCCESS_FEED_BACK_KEY)
            // Example: "Secure#Int#my_key#1" splits into table Secure, type Int, key my_key and
            // value "1", and leads to setSecureIntValue(my_key, 1). Unknown table or type names
            // match no branch and write nothing, without any error.
            if (!settingInfo.isNullOrBlank()) {
                DebugLog.d(TAG, "to putSettting:$settingInfo")
                // Format: table#type#key#value
                val infos = settingInfo.split("#")
                if (infos.size == SETTING_INFO_ARRAY_SIZE) {
                    val table: String = infos.get(0)
                    val type: String = infos.get(1)
                    val key: String = infos.get(2)
                    val value: String = infos.get(3)
                    when (table) {
                        "Secure" -> {
                            when (type) {
                                "Int" -> {
                                    AbsSettingsValueProxy.setSecureIntValue(
                                        App.sContext, key,
                                        value.toInt()
                                    )
                                }
                                "String" -> {
                                    AbsSettingsValueProxy.setSecureStringValue(
                                        App.sContext, key, value
                                    )
                                }
                            }
                        }
                        "Global" -> {
                            when (type) {
                                "Int" -> {
                                    AbsSettingsValueProxy.setGlobalIntValue(
                                        App.sContext, key,
                                        value.toInt()
                                    )
                                }
                                "String" -> {
                                    AbsSettingsValueProxy.setGlobalStringValue(
                                        App.sContext, key, value
                                    )
                                }
                            }
                        }
                        "System" -> {
                            when (type) {
                                "Int" -> {
                                    AbsSettingsValueProxy.setSystemIntValue(
                                        App.sContext, key,
                                        value.toInt()
                                    )
                                }
                                "String" -> {
                                    AbsSettingsValueProxy.setSystemStringValue(
                                        App.sContext, key, value
                                    )
                                }
                            }
                        }
                    }
                }
            } else if (!activityAction.isNullOrBlank()) {
                // Starts the caller-supplied action within this app's own package through
                // startActivityByAction.
                DebugLog.d(TAG, "to startActivity:$activityAction")
                startActivityByAction(activityAction)
            }
            // Success code 0 and text are set only when the caller supplied success_feed_back;
            // otherwise a handled request returns an empty Bundle.
            if (successFeedBack != null) {
                setFeedBackParamByBundle(
                    feedBack,
                    true,
                    successFeedBack
                )
            }
        } catch (e: Exception) {
            // Swallows every failure, including a bad toInt and helper exceptions, so the caller
            // always receives a Bundle, possibly partly filled.
            DebugLog.e(TAG, "AssistantProvider call", e)
        }

        return feedBack
    }

    /**
     * Builds {"type":1,"data":{"api":apiString}}, which tells the caller to invoke another method
     * name through this provider.
     */
    private fun buildApiJumpDataString(apiString: String): String {
        val jumpData = JSONObject()

        jumpData[FEED_BACK_TYPE_KEY] = JUMP_TYPE_API
        val data = JSONObject()
        data[FEED_BACK_API_CODE] = apiString

        jumpData[FEED_BACK_DATA_KEY] = data

        return jumpData.toString()
    }

    /**
     * Builds {"type":3,"data":{"packageName":...,"actionName":action}} so the caller can launch a
     * screen by intent action in the fixed package.
     */
    private fun buildFeedbackJumpDataString(action: String): String {
        val jumpData = JSONObject()

        jumpData[FEED_BACK_TYPE_KEY] = JUMP_TYPE_ACTIVITY
        val data = JSONObject()
        data[FEED_BACK_PKG_KEY] = "com.coloros.smartsidebar"
        data[FEED_BACK_ACTION_KEY] = action

        jumpData[FEED_BACK_DATA_KEY] = data

        return jumpData.toString()
    }

    /**
     * Maps one query method to a switch status and the open and close method names that flip it;
     * the matching settings tell the card which method name to send back for each direction.
     */
    private fun doQueryAndSetResultBundle(method: String, feedBack: Bundle) {
        DebugLog.d(TAG, "doQueryAndSetResultBundle: $method")
        // An unmatched query method keeps status -1 and empty method names but still gets a switch
        // card and a jump to the sidebar settings screen.
        var switchStatus = -1
        var openApi = ""
        var closeApi = ""
        when (method) {
            METHOD_QUERY_SHOW_APP_NAMES_SWITCH_SETTINGS -> {
                // The stored value is inverted: concise 0 means labels show, so status is 1, and
                // any other value gives 0.
                switchStatus = if (CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext) == 0) 1 else 0
                openApi = METHOD_OPEN_SHOW_LABEL_SWITCH
                closeApi = METHOD_CLOSE_SHOW_LABEL_SWITCH
            }
            METHOD_QUERY_SHOW_RECENT_APP_SWITCH_SETTINGS -> {
                switchStatus = CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext)
                openApi = METHOD_OPEN_RECENT_APP_SWITCH
                closeApi = METHOD_CLOSE_RECENT_APP_SWITCH
            }
            METHOD_QUERY_TRANSFER_DOCK_SYNC_SWITCH_SETTINGS -> {
                switchStatus = CalvoVoSettingsValueProxy.getOverlayPriviVexSync(App.sContext)
                openApi = API_METHOD_OPEN_CLOUD_SYNC
                closeApi = API_METHOD_CLOSE_CLOUD_SYNC
            }
            METHOD_QUERY_SHOW_RECENT_FILE_SWITCH_SETTINGS -> {
                switchStatus = CalvoVoSettingsValueProxy.getOverlayShowFileBag(App.sContext)
                openApi = METHOD_OPEN_RECENT_FILE_SWITCH
                closeApi = METHOD_CLOSE_RECENT_FILE_SWITCH
            }
            METHOD_QUERY_TRANSFER_DOCK_SYNC_BY_TRAFFIC_SWITCH_SETTINGS -> {
                switchStatus =
                    CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(App.sContext)
                openApi = API_METHOD_OPEN_CLOUD_SYNC_WITH_MOBILE_CONNECT
                closeApi = API_METHOD_CLOSE_CLOUD_SYNC_WITH_MOBILE_CONNECT
            }
        }
        // All switch queries share this card layout; only the status value and method names
        // differ.
        feedBack.putInt(FEED_BACK_CARD_TYPE_KEY, FEED_BACK_CARD_TYPE_SWITCH)
        feedBack.putInt(FEED_BACK_SWITCH_STATUS_KEY, switchStatus)
        feedBack.putString(FEED_BACK_SWITCH_OPEN_API_CODE, openApi)
        feedBack.putString(FEED_BACK_SWITCH_CLOSE_API_CODE, closeApi)

        // Sync queries jump through an API call to the transfer-dock page, while every other query
        // jumps by intent action to the general settings screen.
        val jumpDataString = if (method == METHOD_QUERY_TRANSFER_DOCK_SYNC_SWITCH_SETTINGS
            || method == METHOD_QUERY_TRANSFER_DOCK_SYNC_BY_TRAFFIC_SWITCH_SETTINGS) {
            buildApiJumpDataString(API_OPEN_SIDEBAR_TRANFER_DOCK_PAGE)
        } else {
            buildFeedbackJumpDataString(EDGE_PANEL_SETTINGS_ACTIVITY_ACTION)
        }

        feedBack.putString(
            FEED_BACK_SWITCH_JUMP_DATA_KEY,
            jumpDataString
        )
    }

    /**
     * Unlike the switch queries, reports the float bar as a two-item list with exactly one item
     * selected, based on whether the permanent mode value is 1.
     */
    private fun queryFloatBarSettingsAndSetResultBundle(feedBack: Bundle) {
        val isFloatBarPermanent = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(App.sContext) == 1
        feedBack.putInt(FEED_BACK_CARD_TYPE_KEY, FEED_BACK_CARD_TYPE_API_LIST)
        val apiListString = buildFloatBarApiList(isFloatBarPermanent)
        feedBack.putString(FEED_BACK_LIST_API_CODE, apiListString)
        val jumpDataString = buildApiJumpDataString(API_OPEN_SIDEBAR_FLOATBAR_SETTING_PAGE)

        feedBack.putString(
            FEED_BACK_SWITCH_JUMP_DATA_KEY,
            jumpDataString
        )
    }

    /**
     * In permanent mode, resets size, alpha and vertical position; in auto-hide mode, resets only
     * size. Both modes then reset the side and the stored tip position.
     */
    private fun reStoreFloatBarSettings() {
        if (CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1) {
            // Size is stored as seek-bar progress, so the default height is first converted
            // through getFloatBarSeekProgressOfSize.
            val defaultValue = FloatBarUtil.getFloatBarSeekProgressOfSize(FloatBarUtil.defaultFloatBarHeight)

            CalvoVoSettingsValueProxy.setFloatBarSize(context, defaultValue)
            CalvoVoSettingsValueProxy.setFloatBarAlpha(context, 40)
            CalvoVoSettingsValueProxy.setFloatBarPosition(context, FloatBarUtil.minPositionRatio)
        } else {
            val defaultValue = FloatBarUtil.getFloatBarSeekProgressOfSize(FloatBarUtil.defaultFloatBarHeight)
            CalvoVoSettingsValueProxy.setFloatBarSize(context, defaultValue)
        }
        // Runs in both modes, with false as the side value and minPositionRatio as the saved tip
        // position.
        CalvoVoSettingsValueProxy.setFloatBarLeftRight(context, false)

        TipsStore.savePosition(
            false,
            FloatBarUtil.minPositionRatio
        )
    }

    /**
     * Returns a JSON array string of two items, permanent and auto-hide, each with its method
     * name, shared title, subtitle, sort order and selected flag. Exactly one item is selected,
     * since the flags are each other's negation.
     */
    private fun buildFloatBarApiList(isFloatBarPermanent: Boolean): String {
        val apiList = JSONArray()

        var item = JSONObject()
        item.put(FEED_BACK_API_CODE, METHOD_OPEN_FLOAT_BAR_PERMANENT)
        item.put(FEED_BACK_TITLE_KEY, FEED_BACK_FLOAT_BAR_CARD_VIEW_TITLE)
        item.put(FEED_BACK_SUB_TITLE_KEY, FEED_BACK_FLOAT_BAR_CARD_VIEW_SUB_TITLE_PERMANENT)
        // Sort 0 puts the permanent item first and sort 1 puts auto-hide second.
        item.put(FEED_BACK_SORT_KEY, 0)
        item.put(FEED_BACK_SELECTED_KEY, isFloatBarPermanent)
        apiList.add(item)

        item = JSONObject()
        item.put(FEED_BACK_API_CODE, METHOD_OPEN_FLOAT_BAR_AUTO_HIDE)
        item.put(FEED_BACK_TITLE_KEY, FEED_BACK_FLOAT_BAR_CARD_VIEW_TITLE)
        item.put(FEED_BACK_SUB_TITLE_KEY, FEED_BACK_FLOAT_BAR_CARD_VIEW_SUB_TITLE_AUTO_HIDE)
        item.put(FEED_BACK_SORT_KEY, 1)
        item.put(FEED_BACK_SELECTED_KEY, !isFloatBarPermanent)
        apiList.add(item)
        DebugLog.d(TAG, "apiList: $apiList")
        return apiList.toString()
    }

    /**
     * Writes the same message under both the text and TTS keys, so the caller shows and speaks
     * identical wording.
     */
    private fun setFeedBackParamByBundle(feedBack: Bundle, result: Boolean, message: String) {
        DebugLog.d(TAG, "setFeedBack:$result $message")
        // The code is inverted from the Boolean: result false gives 1 for refused, and true gives
        // 0.
        feedBack.putInt(FEED_BACK_CODE, if (!result) 1 else 0)
        feedBack.putString(FEED_BACK_TEXT_KEY, message)
        feedBack.putString(FEED_BACK_TTS_KEY, message)
    }

    /**
     * Limits the intent to this app's package, so an action from extras can only resolve to this
     * app's own activities.
     */
    private fun startActivityByAction(action: String?) {
        val intent = Intent()
        intent.action = action
        intent.setPackage(App.sContext.packageName)
        // NEW_TASK is needed because a provider has no activity context to start from; CLEAR_TASK
        // clears any task already holding the target first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        PageRoutUtils.startActivity(intent, false)
    }
}

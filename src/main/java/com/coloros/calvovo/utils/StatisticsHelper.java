/*
 * Builds analytics events for the overlay panel, float bar, file bag, transfer dock, survey bar
 * and settings screens, and hands them to EventTracker. Most public helpers create a fresh
 * String-to-String map, fill it from their arguments or from App.sContext (for example the current
 * orientation), and pass it to onCommon with an event key from the nested Event class. onCommon
 * logs and tracks the event on ThreadUtil's scheduled executor. Parameter names come from the
 * nested Key class and fixed parameter values come from Value. init only forwards App.sContext to
 * EventTracker.init, and onSideBarLaunch calls EventTracker directly on the caller's thread with
 * its own identifiers.
 */
package com.coloros.calvovo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.App;
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.RecentExposureInfo;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.UserAppExposureInfo;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo;
import com.oplus.smartsidebar.permanent.repository.network.GsonUtil;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tracker.EventTracker;

/**
 * 事件统计埋点
 */
public class StatisticsHelper {

    /**
     * Tag for the DebugLog lines written by onCommon and by the early returns taken when a bean is
     * null.
     */
    private static final String TAG = "StatisticsHelper";

    /**
     * Log tag given to every EventTracker.trackCommonEvent call, so every event routed through
     * onCommon shares it.
     */
    private static final String LOG_TAG = "2027201";

    /**
     * This app id, the log tag and the event id below are used together only by onSideBarLaunch
     * for its trackAppEvent call, apart from LOG_TAG.
     */
    private static final String CUSTOM_LAUNCH_EVENT_APP_ID = "21000";

    private static final String CUSTOM_LAUNCH_EVENT_LOG_TAG = "210001";

    private static final String CUSTOM_LAUNCH_EVENT_ID = "bg_app_custom_launch";

    /**
     * One generator shared by every addRandomStars call; java.util.Random instances may be used
     * from several threads at once, which matters because onCommon callers can run anywhere.
     */
    private static final Random PKG_RANDOM = new Random();
    /**
     * 对包名每个分隔进行处理，在随机位置插入 '*'
     */
    public static String addRandomStars(String applicationId) {
        // On null or empty input return null.
        if (TextUtils.isEmpty(applicationId)) {
            // Null, not an empty string, is returned, so callers such as onOverlayEventSplit put a
            // null value into their event map when a package is empty.
            return null;
        }

        // Split the value in its different sections.
        String[] packagePieces = applicationId.split("\\.");

        StringBuilder finalPackageName = new StringBuilder();

        // For each package piece:
        for (int i = 0; i < packagePieces.length; i++) {
            // Empty pieces, produced by a leading dot or by consecutive dots, get no star but keep
            // their separator, so "a..b" keeps both dots; trailing dots disappear because
            // String.split drops trailing empty strings.
            if (packagePieces[i].length() > 0) {
                // nextInt(length + 1) returns 0 to length inclusive, so the star can go before the
                // first character or after the last; a 7-letter piece has 8 possible positions.
                int randomAppend = PKG_RANDOM.nextInt(packagePieces[i].length() + 1);
                // Example: piece "com" with randomAppend 2 becomes "co*m". Every non-empty piece
                // gains exactly one star, so "com.example" grows by two characters.
                packagePieces[i] = packagePieces[i].substring(0, randomAppend) + "*" + packagePieces[i].substring(randomAppend);
            }
            finalPackageName.append(packagePieces[i]);
            // Dots are added only between pieces, which keeps the piece count and order of the
            // split result.
            if (i < packagePieces.length - 1) {
                finalPackageName.append(".");
            }
        }

        return finalPackageName.toString();
    }

    /**
     * 初始化
     */
    public static void init() {
        // Uses the static App.sContext, the same context that every helper below passes to
        // onCommon.
        EventTracker.init(App.sContext);
    }

    /**
     * 在后台线程上报通用事件
     */
    public static void onCommon(Context context, String eventKey, Map<String, String> eventMap) {
        // The work is submitted to ThreadUtil's shared scheduled executor, so the caller returns
        // before the event is logged or tracked. The lambda captures eventMap by reference; every
        // helper here builds a new map per call and does not touch it after the hand-off.
        ThreadUtil.INSTANCE.getScheduledExecutor().execute(() -> {
            // The map is logged through its toString, for example "{type=pic}"; a null map prints
            // as "null".
            DebugLog.d(TAG, "onCommon eventKey=" + eventKey + " ,eventMap=" + eventMap);
            // Several helpers pass a null map, so trackCommonEvent receives either a filled map or
            // null.
            EventTracker.trackCommonEvent(context, LOG_TAG, eventKey, eventMap);
        });
    }

    /**
     * 文件快传 -> 文件删除二次确认
     *
     * @param from '0'：迷你栏；'1'：任务栏
     */
    public static void onFileBagFileDeleteConfirmed(String from, int confirmType, int deleteType) {
        // Both ints are stored as decimal strings under the generic count and option keys; for
        // example, confirmType 1 becomes count="1".
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.FROM, from);
        eventMap.put(Key.Common.COUNT, String.valueOf(confirmType));
        eventMap.put(Key.Common.OPTION, String.valueOf(deleteType));
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.FILE_DELETE_CONFIRMED, eventMap);
    }

    /**
     * 文件快传 -> 拖动文件
     *
     * @param type Value.FileBag.PIC | Value.FileBag.FILE | Value.FileBag.OTHER
     */
    public static void onFileBagFileDrag(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, type);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.FILE_OPTION_DRAG, eventMap);
    }

    /**
     * 文件快传 -> 打开文件
     *
     * @param type Value.FileBag.PIC | Value.FileBag.FILE | Value.FileBag.OTHER
     */
    public static void onFileBagFileOpen(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, type);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.FILE_OPTION_OPEN, eventMap);
    }

    /**
     * 文件快传 -> 文件发送失败
     *
     * @param type Value.FileBag.PIC | Value.FileBag.FILE | Value.FileBag.OTHER
     */
    public static void onFileBagFileShareFailed(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, type);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.FILE_SHARE_FAILED, eventMap);
    }

    /**
     * 文件快传 -> 文件发送成功
     *
     * @param type Value.FileBag.PIC | Value.FileBag.FILE | Value.FileBag.OTHER
     */
    public static void onFileBagFileShareSuccess(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, type);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.FILE_SHARE_SUCCESS, eventMap);
    }

    /**
     * 文件快传 -> 打开文件快传
     *
     * @param entryPkg '0'：迷你栏；'1'：任务栏
     */
    public static void onFileBagStart(String entryPkg){
        Map<String, String> eventMap = new HashMap<>();
        // The origin is stored under entry_pkg, not under from as in onFileBagFileDeleteConfirmed
        // and onFileBagTabSwitch.
        eventMap.put(Key.Common.ENTRY_PACKAGE, entryPkg);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.START, eventMap);
    }

    /**
     * 文件快传 -> 切换 Tab
     *
     * @param tab  0 首次默认，1 用户切换
     * @param type Value.FileBag.PIC | Value.FileBag.FILE | Value.FileBag.OTHER
     * @param from '0'：迷你栏；'1'：任务栏
     */
    public static void onFileBagTabSwitch(String tab, String type, String from) {
        Map<String, String> eventMap = new HashMap<>();
        // tab uses the file-bag-specific "tab" key; Value.FileBag.TAB_SWITCH_BY_DEFAULT and
        // TAB_SWITCH_BY_USER hold its "0" and "1" strings.
        eventMap.put(Key.FileBag.TAB, tab);
        eventMap.put(Key.Common.TYPE, type);
        eventMap.put(Key.Common.FROM, from);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.TAB_SWITCH, eventMap);
    }

    /**
     * 文件快传 -> 查看更多
     *
     * @param type Value.FileBag.PIC | Value.FileBag.FILE | Value.FileBag.OTHER
     */
    public static void onFileBagViewAll(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, type);
        StatisticsHelper.onCommon(App.sContext, Event.FileBag.VIEW_ALL, eventMap);
    }

    /**
     * 浮动栏设置
     */
    public static void onFloatBarEvent(String event, int x, int y, int side) {
        // A y of zero or below returns before any map is built or anything is logged, so only
        // positive vertical positions reach the tracker.
        if (y <= 0) {
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        // Coordinates are stringified: x=0, y=540, side=1 gives pos_x="0", pos_y="540",
        // pos_side="1". The event key comes from the caller, not from the Event class.
        eventMap.put(Key.FloatBar.POSITION_X, String.valueOf(x));
        eventMap.put(Key.FloatBar.POSITION_Y, String.valueOf(y));
        eventMap.put(Key.FloatBar.POSITION_SIDE, String.valueOf(side));
        StatisticsHelper.onCommon(App.sContext, event, eventMap);
    }

    /**
     * The float bar's vertical position was changed on the settings screen.
     */
    public static void onFloatBarYPositionUpdate() {
        // Reuses the generic settings event with option="pos_y" and value="1"; no coordinate is
        // sent.
        onSettingsEvent(Key.FloatBar.POSITION_Y, 1);
    }

    /**
     * 打开浮动栏设置页
     */
    public static void onFloatBarSettingEnter(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, type);
        StatisticsHelper.onCommon(App.sContext, Event.Settings.FLOAT_BAR_SETTINGS_ENTER, eventMap);
    }

    /**
     * 「应用悬浮球」相关功能点击 & 第一次使用 点击
     */
    public static void onNoticeSignature(boolean isFirst) {
        // The literals "1" and "2" equal Value.Common.SIGN_NOTICE_ALL and SIGN_NOTICE_BASIC.
        String eventKey = isFirst ? "1" : "2";
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, eventKey);
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_NOTICE_SIGNATURE, eventMap);
    }

    /**
     * overlay panel 全量埋点
     */
    public static void onOverlayEventAll() {
        // The map is null, so only the event key reaches the tracker.
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_ALL, null);
    }

    /**
     * overlay panel 删除(完成编辑按钮点击)埋点
     */
    public static void onOverlayEventComplete() {
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_COMPLETE, null);
    }

    /**
     * overlay 功能面板展示 埋点
     */
    public static void onOverlayEventDisplay(String topPackage, Boolean isBusinessPanel, Boolean isAllAppPanel) {
        int currentPanel;
        // The business-panel flag is checked first and wins when both flags are true. The
        // current_panel codes are then "1" for the business panel, "2" for all-app and "0" for
        // neither. Both arguments are boxed Booleans unboxed by these ifs, so they must be
        // non-null.
        if (isBusinessPanel) {
            currentPanel = Value.Common.SWITCH_ON;
        } else if (isAllAppPanel) {
            currentPanel = 2;
        } else {
            currentPanel = Value.Common.SWITCH_OFF;
        }
        Map<String, String> eventMap = new HashMap<>();
        // Configuration.orientation is sent as its int code, for example "1" for Android's
        // ORIENTATION_PORTRAIT and "2" for ORIENTATION_LANDSCAPE.
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        // When topPackage is null, top_pkg is left out of the map instead of being sent as null.
        if (topPackage != null) {
            eventMap.put(Key.Common.TOP_PACKAGE, topPackage);
        }
        eventMap.put(Key.Common.CURRENT_PANEL, String.valueOf(currentPanel));
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_DISPLAY, eventMap);
    }

    /**
     * overlay  « 应用悬浮球 » 编辑(无论完成编辑还是删除图标）埋点
     */
    public static void onOverlayEventEdit() {
        Map<String, String> eventMap = new HashMap<>();
        // count is always "1" (SWITCH_ON), so each call counts one edit.
        eventMap.put(Key.Common.COUNT, String.valueOf(Value.Common.SWITCH_ON));
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_EDIT, eventMap);
    }

    /**
     * overlay « 应用悬浮球 » zone上无论有无对应应用但是点击 都需要上报
     */
    public static void onOverlayEventLaunch(String topPackage, String eventEntry, EntryBean entryBean) {
        // Without a bean, no event is tracked; only a debug line is written.
        if (entryBean == null) {
            DebugLog.d(TAG, "onOverlayEventLaunch(): bean is null");
            return;
        }
        // TOOL entries are reported by alias and are not counted as apps
        final boolean isApp = entryBean.getType() != EntryBean.Type.TOOL;
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        eventMap.put(Key.Common.ENTRY_PACKAGE, isApp ? entryBean.getPkg() : entryBean.getAlias());
        // entry_name uses String.valueOf, so a null label is sent as the text "null".
        eventMap.put(Key.Common.ENTRY_TYPE, String.valueOf(entryBean.getType()));
        eventMap.put(Key.Common.ENTRY_NAME, String.valueOf(entryBean.getLabel()));
        if (topPackage != null) {
            eventMap.put(Key.Common.TOP_PACKAGE, topPackage);
        }
        eventMap.put(Key.Common.EVENT_ENTRY, eventEntry);
        // Tool entries also carry their real package under business_pkg and send is_app="false";
        // app entries send is_app="true" and no business_pkg.
        if (!isApp) {
            eventMap.put(Key.Common.BUSINESS_PKG, entryBean.getPkg());
            eventMap.put(Key.Common.IS_APP, Value.Common.VALUE_IS_NOT_APP);
        } else {
            eventMap.put(Key.Common.IS_APP, Value.Common.VALUE_IS_APP);
        }
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_LAUNCH, eventMap);
    }

    /**
     * 适配 新增智能推荐功能 ，在overlay « 应用悬浮球 » zone上无论有无对应应用但是点击 都需要上报
     */
    public static void onOverlayEventLaunchForRecommendApp(String topPackage, String eventEntry, EntryBean entryBean,
                                                   RecommendedRuleInfo ruleInfo) {
        // Both the bean and the recommendation rule are required; if either is missing, the event
        // is skipped.
        if (entryBean == null || ruleInfo == null) {
            DebugLog.d(TAG, "onOverlayEventLaunch(): bean or ruleInfo is null");
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        // Same entry_pkg rule as onOverlayEventLaunch: the alias for TOOL entries, the package
        // otherwise.
        eventMap.put(Key.Common.ENTRY_PACKAGE, entryBean.getType() == EntryBean.Type.TOOL ? entryBean.getAlias() : entryBean.getPkg());
        eventMap.put(Key.Common.ENTRY_TYPE, String.valueOf(entryBean.getType()));
        eventMap.put(Key.Common.ENTRY_NAME, String.valueOf(entryBean.getLabel()));
        if (topPackage != null) {
            eventMap.put(Key.Common.TOP_PACKAGE, topPackage);
        }
        eventMap.put(Key.Common.EVENT_ENTRY, eventEntry);
        // The rule's ids are stringified, so a strategyId of 12 is sent as "12". is_app is fixed
        // to "true" here for every entry type, and no business_pkg is added.
        eventMap.put(Key.Common.STRATEGY_ID, String.valueOf(ruleInfo.getStrategyId()));
        eventMap.put(Key.Common.USER_GROUP_ID, String.valueOf(ruleInfo.getUserGroupId()));
        eventMap.put(Key.Common.IS_APP, Value.Common.VALUE_IS_APP);
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_LAUNCH, eventMap);
    }

    /**
     * 适配 新增场景面板 适配以前功能,总是打开的,点击可进行对应的功能
     */
    public static void onOverlayEventLaunchForSceneFunction(String topPackage, String eventEntry, String entryPackage, String label,
                                                   String packageName) {
        // There are no null checks here. A null label becomes "null" through String.valueOf, while
        // null entryPackage, eventEntry or packageName values go into the map as nulls.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        eventMap.put(Key.Common.ENTRY_PACKAGE, entryPackage);
        // entry_type is the fixed code 5 for every scene-function launch, instead of coming from
        // an EntryBean type.
        eventMap.put(Key.Common.ENTRY_TYPE, String.valueOf(5));
        eventMap.put(Key.Common.ENTRY_NAME, String.valueOf(label));
        if (topPackage != null) {
            eventMap.put(Key.Common.TOP_PACKAGE, topPackage);
        }
        eventMap.put(Key.Common.EVENT_ENTRY, eventEntry);
        eventMap.put(Key.Common.BUSINESS_PKG, packageName);
        eventMap.put(Key.Common.IS_APP, Value.Common.VALUE_IS_NOT_APP);
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_LAUNCH, eventMap);
    }

    /**
     * overlay « 应用悬浮球 » 增/删埋点
     */
    /**
     * The scene suggestion's reminder animation was played on the panel.
     */
    public static void onSceneRemindAnimEvent() {
        Map<String, String> eventMap = new HashMap<>();
        // Only orientation is attached, and the event key is a literal rather than an Event
        // constant.
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        onCommon(App.sContext, "scene_remind_anim", eventMap);
    }

    /**
     * Generic overlay reporter: the caller chooses the event key, and the map carries orientation,
     * entry_pkg (the alias for TOOL entries, the package otherwise) and entry_type, but no label
     * or top package.
     */
    public static void onOverlayEventOthers(String eventKey, EntryBean bean) {
        if (bean == null) {
            DebugLog.d(TAG, "onOverlayEventOthers(): bean is null");
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        eventMap.put(Key.Common.ENTRY_PACKAGE,
                bean.getType() == EntryBean.Type.TOOL ? bean.getAlias() : bean.getPkg());
        eventMap.put(Key.Common.ENTRY_TYPE, String.valueOf(bean.getType()));
        StatisticsHelper.onCommon(App.sContext, eventKey, eventMap);
    }

    /**
     * overlay « 应用悬浮球 » 搜索埋点
     */
    public static void onOverlayEventSearch(String eventEntry) {
        Map<String, String> eventMap = new HashMap<>();
        // Only the caller's event_entry string is sent with the search event.
        eventMap.put(Key.Common.EVENT_ENTRY, eventEntry);
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_SEARCH, eventMap);
    }

    /**
     * overlay « 应用悬浮球 »  split 埋点
     */
    public static void onOverlayEventSplit(String topPackage, boolean isInBusinessPanel, EntryBean entryBean) {
        if (entryBean == null) {
            DebugLog.d(TAG, "onOverlayEventSplit(): bean is null");
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        // Non-TOOL packages and the top package pass through addRandomStars, so "com.example" may
        // be sent as "c*om.exam*ple". Tool aliases are sent unchanged, and an empty package yields
        // a null entry_pkg.
        eventMap.put(Key.Common.ENTRY_PACKAGE, entryBean.getType() == EntryBean.Type.TOOL ? entryBean.getAlias() :
                addRandomStars(entryBean.getPkg()));
        eventMap.put(Key.Common.ENTRY_TYPE, String.valueOf(entryBean.getType()));
        eventMap.put(Key.Common.ENTRY_NAME, String.valueOf(entryBean.getLabel()));
        if (topPackage != null) {
            eventMap.put(Key.Common.TOP_PACKAGE, addRandomStars(topPackage));
        }
        // event_entry is derived from the flag: "userPanel" inside the business panel, "allApp"
        // otherwise. The other launch reporters take this value from the caller instead.
        eventMap.put(Key.Common.EVENT_ENTRY, isInBusinessPanel ? Value.Common.USER_PANEL : Value.Common.ALL_APP);
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_SPLIT, eventMap);
    }

    /**
     * 埋点上报近期应用中前两个的曝光。
     */
    public static void onRecentAppExposure(List<AppLabelData> appLabelData) {
        // appLabelData must be non-null. A list with fewer than two items sends nothing, and items
        // after the second are ignored.
        if (appLabelData.size() < 2) {
            //不足两个
            return;
        }
        AppLabelData item1 = appLabelData.get(0);
        AppLabelData item2 = appLabelData.get(1);
        // Both of the first two items need an EntryBean, because its package and type feed the
        // exposure records below.
        if (item1.getEntryBean() == null || item2.getEntryBean() == null) {
            //数据不完整
            return;
        }
        // Each item becomes a RecentExposureInfo made of a package, a type code and two ids. A
        // RECOMMEND entry with a rule gets code 7 plus the rule's strategy and user-group ids;
        // anything else gets code 4 with -1 for both ids. For example, a plain app item gives
        // (pkg, 4, -1, -1).
        final RecentExposureInfo recentAppExposure = new RecentExposureInfo(
                item1.getEntryBean().getPkg(),
                item1.getEntryBean().getType() == EntryBean.Type.RECOMMEND && item1.getRuleInfo() != null
                        ? 7 : 4,
                item1.getEntryBean().getType() == EntryBean.Type.RECOMMEND && item1.getRuleInfo() != null
                        ? item1.getRuleInfo().getStrategyId() : -1L,
                item1.getEntryBean().getType() == EntryBean.Type.RECOMMEND && item1.getRuleInfo() != null
                        ? item1.getRuleInfo().getUserGroupId() : -1L);
        // Same derivation as above, applied to the second item.
        final RecentExposureInfo wxMestApp = new RecentExposureInfo(
                item2.getEntryBean().getPkg(),
                item2.getEntryBean().getType() == EntryBean.Type.RECOMMEND && item2.getRuleInfo() != null
                        ? 7 : 4,
                item2.getEntryBean().getType() == EntryBean.Type.RECOMMEND && item2.getRuleInfo() != null
                        ? item2.getRuleInfo().getStrategyId() : -1L,
                item2.getEntryBean().getType() == EntryBean.Type.RECOMMEND && item2.getRuleInfo() != null
                        ? item2.getRuleInfo().getUserGroupId() : -1L);

        Map<String, String> eventMap = new HashMap<>();
        // Each record is serialized separately by GsonUtil's shared Gson, so item1 and item2 carry
        // JSON text as string parameter values.
        eventMap.put(Key.Common.ITEM1, GsonUtil.instance.getGson().toJson(recentAppExposure));
        eventMap.put(Key.Common.ITEM2, GsonUtil.instance.getGson().toJson(wxMestApp));
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_RECENT_APP_EXPOSURE, eventMap);
    }

    /**
     * overlay 上报用户数据数量。
     */
    public static void onReportOverlayUserdataNum( int count) {
        Map<String, String> eventMap = new HashMap<>();
        // The count is sent as its decimal string, for example 0 becomes "0".
        eventMap.put(Key.Common.COUNT, String.valueOf(count));
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_USERDATA_NUM, eventMap);
    }

    /**
     * 统计服务 Log string事件上报， 格式为SERVICE_SIGN_XXX
     */
    public static void onServiceConnectSet(String actionServiceType) {
        // The event key is built by concatenation, so an argument "x" gives "service_sign_x". No
        // parameters are sent.
        StatisticsHelper.onCommon(App.sContext, Event.ServiceSign.BASE + actionServiceType, null);

    }

    /**
     * 统计服务 双方bind 接收端 回调bind event
     *
     * @param signType {@link Event.ServiceSign}
     */
    public static void onBindServiceSet(String serviceType, int signType) {
        Map<String, String> eventMap = new HashMap<>();
        // Key.ServiceSign.UID_KEY and TYPE are both "type", so bind and disconnect events carry
        // their int code under the same parameter name.
        eventMap.put(Key.ServiceSign.UID_KEY, String.valueOf(signType));
        StatisticsHelper.onCommon(App.sContext, Event.ServiceSign.BASE + serviceType,
                eventMap);
    }

    /**
     * 统计服务 Log 适配bind 接收端 回调unbind event
     */
    public static void onServiceDisConnectSet(String actionServiceType,
                                              int type) {
        Map<String, String> eventMap = new HashMap<>();
        // type is stringified, for example 2 becomes "2", and the event key uses the same
        // "service_sign_" prefix as the other service reporters.
        eventMap.put(Key.ServiceSign.TYPE, String.valueOf(type));
        StatisticsHelper.onCommon(App.sContext, Event.ServiceSign.BASE + actionServiceType, eventMap);
    }

    /**
     * 上报设置项
     */
    public static void onSettingsEvent(String optionKey, int optionValue) {
        Map<String, String> eventMap = new HashMap<>();
        // For example, ("permanent", 1) gives option="permanent" and value="1", tracked under
        // settings_action_set.
        eventMap.put(Key.Settings.OPTION, optionKey);
        eventMap.put(Key.Settings.VALUE, String.valueOf(optionValue));
        StatisticsHelper.onCommon(App.sContext, Event.Settings.ACTION_SET, eventMap);
    }

    /**
     * 上报设置项 每日计数用事件上报, 跟 {@link #onSettingsEvent} 事件主要在上报事件不同
     */
    public static void onSettingsStaticEvent(String optionKey, int optionValue) {
        Map<String, String> eventMap = new HashMap<>();
        // The payload is the same as onSettingsEvent's; only the event key differs, using the
        // daily key.
        eventMap.put(Key.Settings.OPTION, optionKey);
        eventMap.put(Key.Settings.VALUE, String.valueOf(optionValue));
        StatisticsHelper.onCommon(App.sContext, Event.Settings.STATIC_ACTION_SET, eventMap);
    }

    /**
     * 上报浮动边栏点击
     */
    public static void onSideBarLaunch() {
        // Bypasses onCommon, so it runs on the caller's thread, uses its own app id, log tag and
        // event id, and sends no parameters.
        EventTracker.trackAppEvent(App.sContext, CUSTOM_LAUNCH_EVENT_APP_ID, CUSTOM_LAUNCH_EVENT_LOG_TAG, CUSTOM_LAUNCH_EVENT_ID,
                null);
    }

    /**
     * 信息流「调查卡片」 卡片点击/滑动 展示
     */
    public static void onSurveyBarShow(boolean isClick) {
        // One method covers both events: true selects the click key, false the show key; neither
        // sends parameters.
        String eventKey = isClick ? Event.Survey.ACTION_BAR_CLICK : Event.Survey.ACTION_BAR_SHOW;
        StatisticsHelper.onCommon(App.sContext, eventKey, null);
    }

    /**
     * 上报设置项 每日计数用事件上报, 跟 {@link #onSettingsEvent} 事件主要在上报事件不同
     */
    public static void onSettingsStaticEvent(String optionKey, String optionValue) {
        // String overload of onSettingsStaticEvent: the value is sent exactly as given, with no
        // conversion.
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Settings.OPTION, optionKey);
        eventMap.put(Key.Settings.VALUE, optionValue);
        StatisticsHelper.onCommon(App.sContext, Event.Settings.STATIC_ACTION_SET, eventMap);
    }

    /**
     * 传送坞用户主动触发action上报
     * @param actionEvent 事件名
     */
    public static void onPriviVexActionSet(String actionEvent) {
        // The action is appended to the key, so "open" gives
        // "event_transfer_dock_action_set_open"; no parameters are sent.
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.ACTION_SET + "_" + actionEvent,
                null);
    }

    /**
     * 传送坞上报云同步结果
     */
    public static void onPriviVexCloudSyncResult(int isSuccess) {
        Map<String, String> eventMap = new HashMap<>();
        // The int result is sent as its decimal string, for example 1 becomes "1".
        eventMap.put(Key.TransferKey.CLOUD_SYNC_RESULT, String.valueOf(isSuccess));
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.CLOUD_SYNC_RESULT, eventMap);
    }

    /**
     * 传送坞上传一次性进入坞中的来自哪个地方 来自什么类型的文件
     */
    public static void onPriviVexDragInData(Boolean isDrag, String from, String filesType) {
        Map<String, String> eventMap = new HashMap<>();
        // save_count is always "1", so each call reports a single save.
        eventMap.put(Key.TransferKey.SAVE_COUNT, String.valueOf(1));
        eventMap.put(Key.TransferKey.SAVE_FROM, from);
        eventMap.put(Key.TransferKey.SAVE_FILES_TYPE, filesType);
        // isDrag is a boxed Boolean unboxed here, so it must be non-null. true tracks drag_in and
        // false tracks share_in, both with the same map.
        if (isDrag) {
            StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.DRAG_IN, eventMap);
        } else {
            StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SHARE_IN, eventMap);
        }
    }

    /**
     * 传送坞上传一次性 接收文件消息
     *
     * @param filesNumber 文件数量
     * @param filesSize   文件总大小
     */
    public static void onPriviVexFilesData(String filesNumber, String filesSize) {
        Map<String, String> eventMap = new HashMap<>();
        // The number and size arrive as strings and are sent unchanged.
        eventMap.put(Key.TransferKey.DATA_FILES_NUMBER, filesNumber);
        eventMap.put(Key.TransferKey.DATA_FILES_SIZE, filesSize);
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.FILES_DATA, eventMap);
    }

    /**
     * 传送坞上传一次性 云同步文件数据
     *
     * @param cloudSyncFilesCloudSize 云端文件大小
     */
    public static void onPriviVexCloudSyncFilesData(String cloudSyncFilesCloudSize) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.TransferKey.CLOUD_SYNC_CLOUD_FILES_SIZE, cloudSyncFilesCloudSize);
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.CLOUD_SYNC_FILES_DATA, eventMap);
    }

    /**
     * 传送坞上报同步成功文件类型
     */
    public static void onPriviVexCloudSyncFilesType(String cloudSyncFilesCloudSize,
                                                        String cloudSyncFilesLocalSize) {
        Map<String, String> eventMap = new HashMap<>();
        // The first argument lands under the upload-success key and the second under the
        // download-success key.
        eventMap.put(Key.TransferKey.CLOUD_SYNC_UPLOAD_SUCCESS_FILE_TYPE, cloudSyncFilesCloudSize);
        eventMap.put(Key.TransferKey.CLOUD_SYNC_DOWNLOAD_SUCCESS_FILE_TYPE, cloudSyncFilesLocalSize);
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.CLOUD_SYNC_FILES_TYPE, eventMap);
    }

    /**
     * 传送坞上传一次性 打开坞页上的开关类型
     *
     * @param toggleStr 开关名，数据开关，自动同步开关，或者网络开关
     * @param state     开关状态 1打开，0关闭
     */
    public static void onPriviVexToggleData(String toggleStr, boolean state) {
        Map<String, String> eventMap = new HashMap<>();
        // The toggle name itself is the parameter key, so the map holds one entry, such as
        // transfer_dock_toggle="1" when state is true.
        eventMap.put(toggleStr, String.valueOf(state ? 1 : 0));
        // Switching on a null String throws NullPointerException, so toggleStr must be non-null. A
        // name matching none of the three TransferKey toggles falls through, and nothing is
        // tracked.
        switch (toggleStr) {
            case Key.TransferKey.TRANSFER_DOCK_AUTO_SYNC_TOGGLE:
                StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SETTINGS_DATA_STATE_AUTO_SYNC, eventMap);
                break;
            case Key.TransferKey.TRANSFER_DOCK_SYNC_BY_DATA_TOGGLE:
                StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SETTINGS_DATA_STATE_SYNC_NETWORK, eventMap);
                break;
            case Key.TransferKey.TRANSFER_DOCK_TOGGLE:
                StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SETTINGS_DATA_STATE, eventMap);
                break;
        }
    }

    /**
     * Each of the three super-link reporters sends the same stringified type parameter and differs
     * only in its event key (email, tel, web).
     */
    public static void onPriviVexSuperLinkEmail(int type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, String.valueOf(type));
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SUPER_LINK_EMAIL, eventMap);
    }

    public static void onPriviVexSuperLinkTel(int type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, String.valueOf(type));
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SUPER_LINK_TEL, eventMap);
    }

    public static void onPriviVexSuperLinkWeb(int type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.TYPE, String.valueOf(type));
        StatisticsHelper.onCommon(App.sContext, Event.TransferEvent.SUPER_LINK_WEB, eventMap);
    }

    /**
     * overlay 用户面板应用曝光，包名经哈希处理后上报
     */
    public static void onUserAppExposure(String eventEntry, List<AppLabelData> appLabelData) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(Key.Common.ORIENTATION, String.valueOf(App.sContext.getResources().getConfiguration().orientation));
        List<String> pkgList = new ArrayList<>();
        // appLabelData must be non-null. Items without an EntryBean are skipped, and an empty
        // result still sends pkg_list="[]".
        for (AppLabelData data : appLabelData) {
            if (data.getEntryBean() != null) {
                int type = data.getEntryBean().getType();
                String alias;
                boolean isApp;
                // An entry type of 0 keeps its alias and is marked isApp=false; every other type
                // sends a null alias and isApp=true.
                if (type == 0) {
                    alias = data.getEntryBean().getAlias();
                    isApp = false;
                } else {
                    alias = null;
                    isApp = true;
                }
                // The package goes through SecureUtils.hashPkg before it is stored, unlike
                // onOverlayEventSplit, which uses addRandomStars.
                UserAppExposureInfo info = new UserAppExposureInfo(SecureUtils.hashPkg(data.getEntryBean().getPkg()),
                        type, alias, isApp);
                pkgList.add(GsonUtil.instance.getGson().toJson(info));
            }
        }
        // ArrayList.toString wraps the JSON strings in brackets and separates them with ", ",
        // giving a value such as "[{...}, {...}]" for two items.
        eventMap.put(Key.Common.PKG_LIST, pkgList.toString());
        StatisticsHelper.onCommon(App.sContext, Event.Overlay.ACTION_USER_APP_EXPOSURE, eventMap);
    }

    /**
     * Event keys passed to onCommon, grouped by feature.
     */
    public static class Event {
        public static final class ServiceSign {
            /**
             * Prefix prepended to the caller's service type by the three service reporters. The
             * int codes below are the values onBindServiceSet's Javadoc links to for the "type"
             * parameter.
             */
            public static final String BASE = "service_sign_";

            public static final int SERVICE_BIND_DIED = 1;
            public static final int SERVICE_DISCONNECTED = 2;
            public static final int SERVICE_BINDING_DIED = 3;
            public static final int SERVICE_DESTROY = 4;
        }

        /**
         * Keys used by the overlay reporters; onOverlayEventOthers takes its key from the caller,
         * so it can also use constants such as these.
         */
        public static final class Overlay {
            public static final String ACTION_ALL = "overlay_action_all";

            public static final String ACTION_COMPLETE = "overlay_action_complete";

            public static final String ACTION_DISPLAY = "overlay_action_display";

            public static final String ACTION_ADD = "overlay_action_add";

            public static final String ACTION_REMOVE = "overlay_action_remove";

            public static final String ACTION_SEARCH = "overlay_action_search";

            public static final String ACTION_EDIT = "overlay_action_edit";

            public static final String ACTION_LAUNCH = "overlay_action_launch";

            public static final String ACTION_SORT = "overlay_action_sort";

            public static final String ACTION_SPLIT = "overlay_action_split";

            public static final String ACTION_NOTICE_SIGNATURE = "overlay_action_notice_signature";

            public static final String ACTION_RECENT_APP_EXPOSURE = "overlay_action_recent_app_exposure";

            public static final String ACTION_USERDATA_NUM = "overlay_action_number";

            public static final String ACTION_USER_APP_EXPOSURE = "overlay_action_user_app_exposure";

        }

        /**
         * These settings keys and the transfer keys below have package access, so outside code
         * reaches them only through the public helpers.
         */
        public static final class Settings {
            static final String ACTION_SET = "settings_action_set";
            static final String FLOAT_BAR_SETTINGS_ENTER = "float_bar_settings_enter";

            // Daily Needed Event
            static final String STATIC_ACTION_SET = "daily_static_settings_action_set";

        }

        public static final class TransferEvent {
            static final String ACTION_SET = "event_transfer_dock_action_set";

            static final String SETTINGS_DATA_STATE_SYNC_NETWORK = "event_transfer_dock_sync_network_toggle_state";
            static final String SETTINGS_DATA_STATE_AUTO_SYNC = "event_transfer_dock_auto_sync_toggle_state";
            static final String SETTINGS_DATA_STATE = "event_transfer_dock_settings_data_state";

            static final String CLOUD_SYNC_RESULT = "event_transfer_dock_cloud_sync_result";
            static final String CLOUD_SYNC_FILES_DATA = "event_transfer_dock_cloud_sync_files_data";
            static final String CLOUD_SYNC_FILES_TYPE = "event_transfer_dock_cloud_sync_files_type";
            static final String DRAG_IN = "event_transfer_dock_drag_in";
            static final String SHARE_IN = "event_transfer_dock_share_in";
            static final String FILES_DATA = "event_transfer_dock_files_data";

            static final String SUPER_LINK_WEB = "event_transfer_dock_super_link_web";
            static final String SUPER_LINK_EMAIL = "event_transfer_dock_super_link_email";
            static final String SUPER_LINK_TEL = "event_transfer_dock_super_link_tel";
        }

        public static final class FileBag {
            public static final String START = "file_bag_start";
            public static final String VIEW_ALL = "file_bag_view_all";
            public static final String FILE_OPTION_DRAG = "file_option_drag";
            public static final String FILE_OPTION_OPEN = "file_option_open";
            public static final String FILE_DELETE_CONFIRMED = "recent_file_delete_confirmed";
            public static final String FILE_SHARE_SUCCESS = "file_share_success";
            public static final String FILE_SHARE_FAILED = "file_share_failed";
            public static final String TAB_SWITCH = "file_bag_tab_switch";
            public static final String GLOBAL_SETTING = "file_bag_global_setting";
        }

        public static final class Survey {
            public static final String ACTION_BAR_SHOW = "survey_bar_show";
            public static final String ACTION_BAR_CLICK = "survey_bar_click";
        }
    }

    /**
     * Fixed parameter values that callers pass in or that helpers put into event maps.
     */
    public static class Value {
        public static final class Settings {
            public static final String DUAL_COLUMN_STYLE = "dual_column_style";
            public static final String PERMANENT = "permanent";
            public static final String GESTURE = "gesture";
            public static final String OVERLAY_SHOW_RECENT_APP = "recent_app";
            public static final String OVERLAY_SHOW_DYNAMIC_FUNCTION = "dynamic_function";
            public static final String OVERLAY_SHOW_NAME = "show_name";
            public static final String PERSONALIZED_FUNCTION = "personalized_function";
            public static final String VALUE_EDGE_PANEL_TOGGLE = "edge_panel_toggle";

            public static final String FLOAT_BAR_POSITION = "float_bar_position";

            public static final String FLOAT_BAR_TRANSPARENCY = "float_bar_transparency";

            public static final String FLOAT_BAR_SIZE = "float_bar_size";

            public static final String FLOAT_BAR_DIRECTION = "float_bar_direction";
        }

        public static final class Common {
            /**
             * SWITCH_ON and SWITCH_OFF double as the current_panel codes of onOverlayEventDisplay
             * and as the edit count of onOverlayEventEdit.
             */
            public static final int SWITCH_ON = 1;
            public static final int SWITCH_OFF = 0;

            /**
             * USER_PANEL and ALL_APP are the two event_entry values chosen by onOverlayEventSplit.
             */
            public static final String USER_PANEL = "userPanel";

            public static final String SIGN_NOTICE_ALL = "1";

            public static final String SIGN_NOTICE_BASIC = "2";

            public static final String MULTI = "multi";
            public static final String ALL_APP = "allApp";
            public static final String SCENE_PANEL = "scenePanel";
            public static final String EDIT_PANEL = "editPanel";

            /**
             * is_app values are the strings "true" and "false", not booleans.
             */
            public static final String VALUE_IS_APP = "true";

            public static final String VALUE_IS_NOT_APP = "false";
        }

        public static final class FileBag {
            /**
             * The "0"/"1" origin and tab strings match the values documented on the file-bag
             * reporters.
             */
            public static final String FROM_MINI_BAR = "0";
            public static final String FROM_TASKBAR = "1";
            public static final String TAB_SWITCH_BY_DEFAULT = "0";
            public static final String TAB_SWITCH_BY_USER = "1";
            public static final String OTHER = "other";
            public static final String PIC = "pic";
            public static final String FILE = "file";
        }
    }

    /**
     * Parameter names used as keys in the event maps.
     */
    public static class Key {
        public static class Common {
            public static final String ORIENTATION = "orientation";
            public static final String TOP_PACKAGE = "top_pkg";
            public static final String EVENT_ENTRY = "event_entry";
            public static final String ENTRY_PACKAGE = "entry_pkg";
            public static final String ENTRY_TYPE = "entry_type";
            public static final String ENTRY_NAME = "entry_name";
            public static final String SCENE_LIST = "scene_list";
            public static final String ENTRY_NAME_LIST = "entry_name_list";
            public static final String CURRENT_PANEL = "current_panel";

            public static final String TYPE = "type";

            /**
             * COUNT is reused for unrelated values: the confirm type in
             * onFileBagFileDeleteConfirmed, the edit count and the user-data number.
             */
            public static final String COUNT = "count";

            public static final String OPTION = "option";

            public static final String FROM = "from";

            public static final String UI_SERVICE_BIND = "ui_service_bind";

            public static final String UI_SERVICE_CONNECTED = "ui_service_connected";

            public static final String BUSINESS_PKG = "business_pkg";

            public static final String UI_SERVICE_DISCONNECTED = "ui_service_disconnected";

            public static final String IS_APP = "is_app";

            public static final String STRATEGY_ID = "strategy_id";

            public static final String USER_GROUP_ID = "user_group_id";
            public static final String PKG_LIST = "pkg_list";
            public static final String ITEM1 = "item1";
            public static final String ITEM2 = "item2";

        }

        public static class FloatBar {
            public static final String POSITION_X = "pos_x";
            public static final String POSITION_Y = "pos_y";
            public static final String POSITION_SIDE = "pos_side";
            public static final String OPEN_FLOAT_BAR_SETTINGS_FROM_DIALOG = "2";
            public static final String OPEN_FLOAT_BAR_SETTINGS_FROM_SYS_SETTINGS = "1";
        }

        public static class Settings {
            /**
             * OPTION has the same text as Key.Common.OPTION, so settings events and file-bag
             * delete events share the "option" parameter name.
             */
            public static final String OPTION = "option";
            public static final String VALUE = "value";
        }

        public static final class FileBag {
            public static final String TAB = "tab";
        }

        public static final class TransferKey {
            public static final String CLOUD_SYNC_RESULT = "cloud_sync_result";
            public static final String CLOUD_SYNC_CLOUD_FILES_SIZE = "cloud_sync_cloud_file_size";
            public static final String CLOUD_SYNC_UPLOAD_SUCCESS_FILE_TYPE =
                    "cloud_sync_upload_success_file_type";
            public static final String CLOUD_SYNC_DOWNLOAD_SUCCESS_FILE_TYPE =
                    "cloud_sync_download_success_file_type";

            public static final String SAVE_FROM = "save_from";
            public static final String SAVE_FILES_TYPE = "save_files_type";
            public static final String SAVE_COUNT = "save_count";

            public static final String DATA_FILES_NUMBER = "data_files_number";
            public static final String DATA_FILES_SIZE = "data_files_size";

            /**
             * These toggle names serve both as parameter keys and as the switch labels in
             * onPriviVexToggleData, so renaming one changes both the payload and the routing.
             */
            public static final String TRANSFER_DOCK_TOGGLE = "transfer_dock_toggle";
            public static final String TRANSFER_DOCK_SYNC_BY_DATA_TOGGLE =
                    "transfer_dock_sync_by_data_toggle";
            public static final String TRANSFER_DOCK_AUTO_SYNC_TOGGLE =
                    "transfer_dock_auto_sync_toggle";

            public static final String TRANSFER_DOCK_ENTRANCE = "transfer_dock_entrance";
            public static final String TRANSFER_WINDOW_OPEN = "transfer_window_open";
            public static final String TRANSFER_MENU_SETTINGS = "transfer_menu_settings";
            public static final String TRANSFER_MENU_CLEAN = "transfer_menu_clean";
            public static final String TRANSFER_MENU_EDIT = "transfer_menu_edit";
            public static final String TRANSFER_FILE_SORT = "transfer_file_sort";
            public static final String TRANSFER_FILE_PREVIEW = "transfer_file_preview";
            public static final String TRANSFER_FILE_SHARE = "transfer_file_share";
            public static final String TRANSFER_FILE_DELETE = "transfer_file_delete";
            public static final String TRANSFER_FILE_DRAG = "transfer_file_drag";
            public static final String TRANSFER_FILE_SHARE_FAILED = "transfer_file_share_failed";
        }
        public static class ServiceSign {
            /**
             * UID_KEY and TYPE hold the same text, so both service reporters that use them emit a
             * "type" parameter.
             */
            public static final String UID_KEY = "type";
            public static final String TYPE = "type";
        }
    }
}

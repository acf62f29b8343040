/*
 * Fetches scene rules and shortcut-function entries from a remote config endpoint, writes them to
 * the local database, and rebuilds an in-memory index from a package name or a package#page key to
 * the scenes defined there. updateIfNeeded is the usual entry point: it checks a persisted
 * timestamp and language, then posts startPollOnlineInfo to the IO handler. That request is signed
 * by SignInterceptor, and its result goes to ResponseConsumer, which rewrites the tables and posts
 * updateFromDb so buildSceneMap rebuilds sceneMap and the two sets. buildComponentConfig later
 * reads that shared state for one foreground component, and the network callback reruns the update
 * check whenever a network becomes available.
 */
package com.oplus.smartsidebar.permanent.repository.datafusion

import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.scene.subjects.AppSwitchSubject
import com.coloros.calvovo.scene.subjects.CalvoVoSubjectManager
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.smartsidebar.permanent.models.ResidentDataManager
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.permanent.repository.database.ResponseBean
import com.oplus.smartsidebar.permanent.repository.database.SceneRule
import com.oplus.smartsidebar.permanent.repository.network.DeviceInfoModel
import com.oplus.smartsidebar.permanent.repository.network.NetworkModule
import com.oplus.smartsidebar.permanent.repository.network.NetworkUtil
import com.oplus.smartsidebar.utils.FluidCloudAutoLaunch
import com.oplus.smartsidebar.utils.ThreadUtil
import config.UrlParts
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import retrofit2.http.GET
import java.util.Collections
import java.util.TreeMap

object OnLineDataFusionManager {
    private val TAG = "DataFusionManager"
    /**
     * Read once, on first access. When it is null, startPollOnlineInfo falls back to the URL
     * assembled by getLocalRulesUrl.
     */
    val baseUrl: String? by lazy {
        AppFeatureProviderUtils.getString(
            App.sContext.contentResolver, "com.oplus.smartsidebar.scene_rules_url", null
        )
    }

    //场景信息更新的最小间隔，每6小时一次。
    const val mUpdateOnLineInfoTimer: Long = 3600 * 6 * 1000

    //app顶层页面的基本信息存储
    private val pkgNameSet = HashSet<String>() //有侧边栏场景的pkgName
    /**
     * buildSceneMap adds the bare page names from each scope's pageList here, without the package
     * prefix.
     */
    private val pageSet = HashSet<String>() //pkgName#pageName

    //key:pkgName or pkgName#pageName
    //value: sceneName ： 场景信息Map
    private var sceneMap = HashMap<String, Map<String, Any?>>()

    /**
     * Zero means not yet loaded this process. updateIfNeeded then pulls the persisted value, and
     * resetLastUpdatedTime sets it back to zero.
     */
    private var lastUpdatedTime: Long = 0
    /**
     * Language of the last successful fetch, taken from the first shortcut entry. Any mismatch
     * with the device language forces a refetch, whatever the interval.
     */
    private var language: String? = null

    /**
     * These keys name fields in the per-scene maps written by putSceneInfo and in the merged map
     * returned by buildComponentConfig.
     */
    const val KEY_SCENE_NAME = "SceneName" //pkgname#pagename:sceneName
    const val KEY_SCENE_TITLE_TRANSLATED = "TitleTranslated" //pkgname#pagename:title
    const val KEY_SCENE_SUB_TITLE_TRANSLATED =
        "SubTitleTranslated" //pkgname#pagename:subtitle
    const val KEY_SCENE_TITLE = "SceneTitle" //pkgname#pagename:title
    const val KEY_SCENE_SUB_TITLE = "sceneSubtitle" //pkgname#pagename:subtitle
    const val KEY_SCENE_PICTURE_LINK = "PictureLink" //pkgname#pagename:pictLink
    const val KEY_SCENE_GUIDANCE = "SceneGuidance" //pkgname#pagename:引导
    const val KEY_SCENE_ENTRY = "SceneFunctionList" //pkgname#pagename:addEntryList

    /**
     * Nullable cast, so register and unregister do nothing when the service is unavailable.
     */
    private val connectivityManager by lazy {
        (App.sContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
    }
    /**
     * Preference keys that keep the throttle timestamp and the fetched language across process
     * restarts.
     */
    private const val LAST_SCENE_UPDATE_TIME = "scene_service_time"
    private const val LAST_SCENE_LANGUAGE = "scene_last_language"

    /**
     * A single Runnable instance, so removeCallbacks can drop a pending poll before posting it
     * again; at most one poll stays queued.
     */
    private val refreshRunable = Runnable { startPollOnlineInfo() }

    /**
     * The same instance must be passed to unregisterNetworkCallback, so it is created once.
     */
    private val networkCallback = NetworkChangeCallback()

    /**
     * These return the live sets, which clearCaches empties and buildSceneMap refills on every
     * rebuild.
     */
    fun getPkgNameSet() = pkgNameSet
    fun getPageSet() = pageSet

    /**
     * False until a rebuild has put at least one package or page key into the map.
     */
    fun hasScenes() = sceneMap.isNotEmpty()

    /**
     * OkHttp interceptor that adds device headers, an appId, a millisecond timestamp and a SHA-256
     * signature to every request made through the client built in startPollOnlineInfo.
     */
    class SignInterceptor : Interceptor {
        companion object {
            private const val APPID = "YOUR_APP_ID"
            private const val KEY = "YOUR_SECRET_KEY"
        }

        // Signs appId + timestamp, then each param as k=v& in key order, then body and secret.
        // Example: appId "a", ts "1", params {b=2, a=1}, body "" gives "a1a=1&b=2&" + secret
        // before hashing. A null hash becomes "".
        fun sign(
            appId: String,
            timestamp: String,
            params: Map<String, String>?,
            body: String,
            secret: String
        ): String {
            val sb = StringBuilder(appId + timestamp)
            // A null or empty params map adds nothing. intercept always passes null params and an
            // empty body, so only appId, timestamp and secret are hashed.
            if (params != null && params.size > 0) {
                // TreeMap sorts by key, so the signature does not depend on the iteration order of
                // the caller's map.
                val map = TreeMap(params)
                for ((k, v) in map) {
                    sb.append(k).append("=").append(v).append("&")
                }
            }
            val sign = NetworkUtil.hashString(sb.toString() + body + secret, "SHA-256")
            return sign ?: ""
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val original: Request = chain.request()
            // The same ts string goes into the timestamp header and into the signature, so both
            // describe one instant.
            val ts = System.currentTimeMillis().toString() + ""
            // addHeader appends rather than replaces, so any header of the same name already on
            // the request is kept alongside.
            val requestBuilder: Request.Builder = original.newBuilder()
                .addHeader("model", DeviceInfoModel.deviceModel)
                .addHeader("colorOSVersion", DeviceInfoModel.getColorOSVersion().toString() + "")
                .addHeader("androidVersion", DeviceInfoModel.getAndroidVersion().toString() + "")
                .addHeader("grayNumber", DeviceInfoModel.getGrayNumber())
                .addHeader(
                    "apkVersion",
                    CalvoVoUtils.getAppVersion(App.sContext, App.sContext.packageName)
                        .toString() + ""
                )
                .addHeader("brand", DeviceInfoModel.getBrand())
                .addHeader("language", DeviceInfoModel.getLanguage())
                .addHeader("appId", APPID).addHeader("timestamp", ts)
                .addHeader("sign", sign(APPID, ts, null, "", KEY))
                .addHeader("Connection", "close")
            DebugLog.debugWithoutThreadName(TAG, "ts=$ts")
            val request = requestBuilder.build()
            // The request continues down the chain with the added headers.
            return chain.proceed(request)
        }
    }

    /**
     * Picks a UrlParts group from the export flag and the region and joins its pieces. Without the
     * export flag the result is always DEFAULT. Example: export build with region "US" resolves to
     * CA_US.
     */
    fun getLocalRulesUrl(): String {
        val parts = when {
            CommonFeatureOption.sIsVersionExp && "IN" == DeviceInfoModel.getRegion() -> UrlParts.IN
            CommonFeatureOption.sIsVersionExp
                    && ("CA" == DeviceInfoModel.getRegion() || "US" == DeviceInfoModel.getRegion())
            -> UrlParts.CA_US
            CommonFeatureOption.sIsVersionExp && "EUEX" == DeviceInfoModel.getRegion() -> UrlParts.EUEX
            else -> UrlParts.DEFAULT
        }
        val sb = StringBuilder()
        // The chosen group must be non-null, because !! throws otherwise.
        for (part in parts!!) {
            sb.append(part)
        }
        return sb.toString()
    }

    //从本地数据库重新加载场景信息
    fun updateFromDb() {
        // Any exception in the reload is logged and swallowed, so callers on the IO handler never
        // see it.
        try {
            val onlineListGroup = AppDatabase.instance.onlineEntryDao()?.getAll()
            val sceneListGroup = AppDatabase.instance.sceneRuleDao()?.getAll()
            DebugLog.w(TAG, "updateOnlineInfoFromDb ${onlineListGroup?.size} ${sceneListGroup?.size}")
            // When the rule list is non-null, buildSceneMap refills and returns this same map
            // object. When it is null, the current map is returned unchanged.
            sceneMap = buildSceneMap(sceneListGroup, onlineListGroup)
            (CalvoVoSubjectManager.getActiveInstance()
                ?.getCalvoVoSubject(AppSwitchSubject::class.java.simpleName) as? AppSwitchSubject)
                ?.mAppSwitchHelper?.run {
                    // The debug log after ?: runs when the chain yields null, for example when
                    // there is no active subject manager, no AppSwitchSubject, or no helper.
                    resetRegisterConfig()
                } ?: DebugLog.d(
                TAG,
                "appSwitchHelper resetRegister scene Config failed! ${CalvoVoSubjectManager.getActiveInstance()} ${
                    CalvoVoSubjectManager.getActiveInstance()?.getCalvoVoSubject(
                        AppSwitchSubject::class.java.simpleName
                    )
                }"
            )

            // Asks the UI handler to refresh the stable tools after the scene index has been
            // rebuilt.
            ResidentDataManager.getUiHandler()?.toUpdateStableOnLineTools(null)
        } catch (e: Exception) {
            DebugLog.e(TAG, "updateOnlineInfoFromDb", e)
        }

    }

    /**
     * Decides whether to fetch. Example: last fetch at T and now T+7h gives 25,200,000 ms, which
     * is above the 21,600,000 ms interval, so a poll is queued. Math.abs makes a clock moved back
     * more than six hours trigger a fetch too. Otherwise, on the first call with an empty map,
     * cached rules are loaded from the database so scenes work without a fetch.
     */
    fun updateIfNeeded(tag: String) {
        DebugLog.w(TAG, "updateOnlineInfoIfNeeded by $tag mLastUpdatedTime = $lastUpdatedTime")
        // Zero in memory marks the first call, so the stored time and language are read only then.
        val first = (lastUpdatedTime == 0L)
        if (first) {
            lastUpdatedTime = PreferenceStore.getLong(LAST_SCENE_UPDATE_TIME)
            language = PreferenceStore.getString(LAST_SCENE_LANGUAGE)
        }
        if (Math.abs(System.currentTimeMillis() - lastUpdatedTime) > mUpdateOnLineInfoTimer || (DeviceInfoModel.getLanguage() != language)) {
            // Removing first means repeated triggers, such as several networks becoming available,
            // leave one queued poll.
            ThreadUtil.mIOHandler.removeCallbacks(refreshRunable)
            ThreadUtil.mIOHandler.post(refreshRunable)
        } else {
            DebugLog.w(TAG, "updateOnlineInfo failed case frequency limit")
            // The database fallback happens only on the first call. Later throttled calls leave
            // the in-memory map as is.
            if (first && sceneMap.isEmpty()) {
                DebugLog.d(TAG, "updateSceneDataInfo from db")
                ThreadUtil.mIOHandler.post {
                    updateFromDb()
                }
            }
        }
    }

    /**
     * Stores one scene under its name inside the map for componentName. A second rule with the
     * same scene name for the same key replaces the first, while different scene names accumulate.
     * The caller has already rejected blank names, so the !! below holds.
     */
    private fun putSceneInfo(
        curPackageMap: HashMap<String, Map<String, Any?>>,
        sceneRuleBean: SceneRule,
        componentName: String,
        extra: String?,
        shortcutFunctionList: List<OnlineEntryBean>?
    ) {
        // Reuses the inner map already stored for this key. Values in sceneMap are only ever
        // written here as HashMap.
        val curPackageSceneMap = (curPackageMap[componentName] as? HashMap<String, Any?>) ?: HashMap()
        val curSceneMap = HashMap<String, Any?>()
        curSceneMap.apply {
            put(KEY_SCENE_NAME, sceneRuleBean.sceneName)
            put(KEY_SCENE_TITLE_TRANSLATED, sceneRuleBean.titleTranslated)
            put(KEY_SCENE_SUB_TITLE_TRANSLATED, sceneRuleBean.subtitleTranslated)
            put(KEY_SCENE_TITLE, sceneRuleBean.sceneTitle)
            put(KEY_SCENE_SUB_TITLE, sceneRuleBean.sceneSubtitle)
            put(KEY_SCENE_PICTURE_LINK, sceneRuleBean.pictureLink)
            put(KEY_SCENE_GUIDANCE, sceneRuleBean.guidance)
            // These literal keys are read back by buildComponentConfig when it checks
            // availability.
            put("SceneExtra", sceneRuleBean.extraInfo)
            put("ScenePageExtra", extra)
            put(KEY_SCENE_ENTRY, shortcutFunctionList)
        }
        curPackageSceneMap[sceneRuleBean.sceneName!!] = curSceneMap
        curPackageMap[componentName] = curPackageSceneMap
    }

    /**
     * Clears in place, so any holder of getPkgNameSet or getPageSet sees the sets emptied.
     */
    private fun clearCaches() {
        sceneMap.clear()
        pkgNameSet.clear()
        pageSet.clear()
    }

    /**
     * Merges the page-level and package-level scenes of a component into one map. A scene is
     * skipped when either extra is unavailable or none of its entries pass the device filter.
     * Surviving scenes have their names and extras joined by "&", their entries united without
     * duplicates and their guidance ANDed, and the title and picture fields are kept only when a
     * single scene contributes.
     */
    fun buildComponentConfig(component: ComponentName, check: (() -> Unit)?): Map<Any, Any?> {
        var list: List<OnlineEntryBean> = Collections.emptyList()
        //当前组件及其所在应用的全部场景
        val componentSceneMap = HashMap<String, Any?>()
        val firstComponentSceneMap = HashMap<Any, Any?>()
        val isWholeAppAsScene: Boolean
        firstComponentSceneMap.apply {
            val packageName = component.packageName
            val className = component.className
            val sceneInfo = getScenesFor("$packageName#$className")
            val packageScenes = getScenesFor(packageName)
            // Package scenes are added after page scenes, so a scene name present at both levels
            // ends up with the package-level info.
            if (null != sceneInfo && sceneInfo.isNotEmpty()) {
                componentSceneMap.putAll(sceneInfo)
            }
            if (null != packageScenes && packageScenes.isNotEmpty()) {
                componentSceneMap.putAll(packageScenes)
            }
            // True only when the package has scenes and this page has none of its own.
            isWholeAppAsScene = null != packageScenes
                    && packageScenes.isNotEmpty()
                    && (null == sceneInfo || sceneInfo.isEmpty())
            // Starts at 1 and is ANDed bitwise with each contributing scene's value, with a
            // missing value counting as 0. Example: values 1 and 1 give 1; values 1 and 0 give 0;
            // a value of 2 also gives 0. With no contributing scene it stays 1.
            var guidance = 1
            val sceneName = StringBuilder()
            val sceneExtra = StringBuilder()
            val pageExtra = StringBuilder()
            var title: String? = null
            var subTitle: String? = null
            var pictureLink: String? = null
            var sceneTitle: String? = null
            var sceneSubtitle: String? = null
            if (componentSceneMap.isEmpty()) {
                // 没有场景
            } else {
                // HashMap order is unspecified, so which scene counts as first, and the order of
                // joined names, follow hash order.
                componentSceneMap.entries.forEach { entry ->
                    val it = entry.value as? Map<String, Any?>

                    var skipThisScene = false

                    val extra = it?.get("SceneExtra") as? String
                    if (!FluidCloudAutoLaunch.isAvailable(extra)) {
                        skipThisScene = true
                        DebugLog.d(TAG, "checkSceneExtra unavailable,sceneName=" + entry.key)
                    }

                    if (!skipThisScene) {
                        val pageExtraString = it?.get("ScenePageExtra") as? String
                        if (!FluidCloudAutoLaunch.isAvailable(pageExtraString)) {
                            skipThisScene = true
                            DebugLog.d(
                                TAG,
                                "checkScenePageExtra unavailable,sceneName=" + entry.key
                            )
                        }
                    }

                    // Skipped scenes contribute nothing, not even to the multi-scene check below.
                    if (skipThisScene) return@forEach
                    //拿到当前应用的应用抽屉List
                    val preList = it?.get(KEY_SCENE_ENTRY) as? List<OnlineEntryBean>

                    //遍历当前的列表，过设备过滤的条件
                    val filterList = preList?.filter { onlineEntryBean ->
                        FluidCloudAutoLaunch.isAvailable(onlineEntryBean, check)
                    }

                    // A scene counts only when at least one of its entries survives the filter.
                    if (filterList.isNullOrEmpty()) {
                        DebugLog.d(TAG, "${entry.key} has no available functionList")
                        return@forEach
                    }

                    val _pictureLink = it?.get(KEY_SCENE_PICTURE_LINK) as? String
                    val _title = it?.get(KEY_SCENE_TITLE_TRANSLATED) as? String
                    val _subTitle = it?.get(KEY_SCENE_SUB_TITLE_TRANSLATED) as? String
                    val _sceneTitle = it?.get(KEY_SCENE_TITLE) as? String
                    val _sceneSubtitle = it?.get(KEY_SCENE_SUB_TITLE) as? String
                    val _sceneExtra = it?.get("SceneExtra") as? String
                    val _pageExtra = it?.get("ScenePageExtra") as? String
                    //多场景下取各场景中的"最严格"的值
                    val _guidance = it?.get(KEY_SCENE_GUIDANCE) as? Int ?: 0
                    // Each contributing scene adds at least one entry, so a non-empty list means
                    // an earlier scene has already contributed.
                    val multiScene: Boolean = list.isNotEmpty() //多个场景
                    // distinct relies on OnlineEntryBean equality to drop entries shared between
                    // scenes.
                    list = (list + filterList).distinct()
                    // contains is a substring test on the joined text, so a name already appearing
                    // inside an earlier name is not appended again.
                    if (!sceneName.contains(entry.key)) {
                        // The separator goes only between items. Example: "A" then "B" gives
                        // "A&B".
                        if (sceneName.isNotBlank()) {
                            sceneName.append("&")
                        }
                        sceneName.append(entry.key)
                    }
                    if (_sceneExtra != null) {
                        if (sceneExtra.isNotBlank()) {
                            sceneExtra.append("&")
                        }
                        sceneExtra.append(_sceneExtra)
                    }
                    if (_pageExtra != null) {
                        if (pageExtra.isNotBlank()) {
                            pageExtra.append("&")
                        }
                        pageExtra.append(_pageExtra)
                    }
                    guidance = guidance and _guidance
                    //单场景时取该场景的引导信息，多场景时清空
                    if (!multiScene) {
                        // For the first contributing scene, only non-null values overwrite the
                        // nulls set above.
                        if (_pictureLink != null) {
                            pictureLink = _pictureLink
                        }
                        if (_title != null) {
                            title = _title
                        }
                        if (_subTitle != null) {
                            subTitle = _subTitle
                        }
                        if (_sceneTitle != null) {
                            sceneTitle = _sceneTitle
                        }
                        if (_sceneSubtitle != null) {
                            sceneSubtitle = _sceneSubtitle
                        }
                    } else {
                        // Once a second scene contributes, all five display fields are cleared.
                        // multiScene then stays true, so they remain null.
                        DebugLog.d(TAG, "current page has multiple scenes!--$sceneName")
                        pictureLink = null
                        title = null
                        subTitle = null
                        sceneTitle = null
                        sceneSubtitle = null
                    }
                }
            }
            // Every key is always written, even with no scenes: empty strings, guidance 1, null
            // titles and an empty entry list.
            put(KEY_SCENE_NAME, sceneName.toString())
            put("SceneExtra", sceneExtra.toString())
            put("ScenePageExtra", pageExtra.toString())
            put(KEY_SCENE_GUIDANCE, guidance)
            put(KEY_SCENE_TITLE_TRANSLATED, title)
            put(KEY_SCENE_SUB_TITLE_TRANSLATED, subTitle)
            put(KEY_SCENE_PICTURE_LINK, pictureLink)
            put(KEY_SCENE_TITLE, sceneTitle)
            put(KEY_SCENE_SUB_TITLE, sceneSubtitle)
            // The component itself is passed through so consumers know which page the config
            // describes.
            put("SceneComponent", component)
            put(KEY_SCENE_ENTRY, list)
            // Tells consumers whether the scene came from a package-wide rule rather than a page
            // rule.
            put("IsWholePackage", isWholeAppAsScene)
        }
        DebugLog.d(
            TAG,
            "topComponent:${CalvoVoUtils.formatPkgName(component.packageName) + "#" + CalvoVoUtils.formatPkgName(
                component.className
            )} isWhilePackageAsScene:$isWholeAppAsScene list:${list.map { it.name }}"
        )
        // The returned map is new on each call, and only its entry list objects are shared with
        // the scene index.
        return firstComponentSceneMap
    }

    /**
     * True only when the map is non-null and its KEY_SCENE_ENTRY value is a non-empty list.
     */
    fun hasFunctionList(componentSceneInfo: Map<Any, Any?>?): Boolean {
        if (null != componentSceneInfo) {
            val list = componentSceneInfo[KEY_SCENE_ENTRY] as? MutableList<OnlineEntryBean?>
            if (null != list && !list.isEmpty()) {
                return true
            }
        }
        return false
    }

    //key:pkgName or pkgName#pageName
    //value: sceneName ： 场景信息Map
    fun getScenesFor(key: String): Map<String, Any?>? {
        // Returns the inner map held in the index, keyed by scene name, or null when the key has
        // no scenes.
        return sceneMap[key]
    }

    //key:pkgName or pkgName#pageName
    //value: sceneName ： 场景信息Map
    fun buildSceneMap(
        sceneList: List<SceneRule>?,
        shortcutFunctionList: List<OnlineEntryBean>?
    ): HashMap<String, Map<String, Any?>> {
        // A null list leaves the caches untouched. A non-null list, even an empty one, clears
        // everything first, so an empty list produces an empty index.
        sceneList?.let {
            clearCaches()
            // Rules whose scene name is null or blank are never indexed.
            sceneList.forEach { sceneRuleBean ->
                if (!sceneRuleBean.sceneName.isNullOrBlank()) {
                    //function entry list.
                    val shortcutFunctionDisplayList = sceneRuleBean.shortcutFunctionDisplayList
                    // A rule with no display list adds no keys at all.
                    if (shortcutFunctionDisplayList.isNullOrEmpty()) {
                        return@forEach
                    }
                    // Alias names used to select which shortcut entries belong to this scene.
                    val itemNameList = shortcutFunctionDisplayList.map { shortcutFunctionDisplayBean ->
                        shortcutFunctionDisplayBean.aliasName
                    }
                    // Each scope is indexed on its own; scopes with a blank package name are
                    // ignored.
                    sceneRuleBean.scopeDetailList?.forEach { scopeBean ->
                        if (!scopeBean.pkgName.isNullOrBlank()) {
                            // Keeps entries whose alias is listed by the rule and whose
                            // functionType is 1. Stable tools use type 0 instead, see
                            // getStableOnLineTools. The result is null when no entry list was
                            // given.
                            var shortcutFunctionList = shortcutFunctionList?.filter {
                                it.aliasName in itemNameList && it.functionType == 1
                            }
                            // A scope with pages registers only package#page keys, and the return
                            // below skips the package-wide key. Each scope is therefore either
                            // page-level or package-level.
                            if (!scopeBean.pageList.isNullOrEmpty()) {
                                scopeBean.pageList!!.forEach { pageName ->
                                    if (!pageName.isNullOrBlank()) {
                                        pageSet.add(pageName)
                                        putSceneInfo(
                                            sceneMap,
                                            sceneRuleBean,
                                            "${scopeBean.pkgName}#$pageName",
                                            scopeBean.sceneExtra,
                                            shortcutFunctionList
                                        )
                                    }
                                }
                                return@forEach
                            }
                            // Only scopes without pages mark the whole package.
                            pkgNameSet.add(scopeBean.pkgName!!)
                            putSceneInfo(
                                sceneMap,
                                sceneRuleBean,
                                scopeBean.pkgName!!,
                                scopeBean.sceneExtra,
                                shortcutFunctionList
                            )
                        }
                    }
                }
            }
        }
        // Returns the object's own sceneMap, not a copy.
        return sceneMap
    }

    /**
     * Runs only when scene switching is supported, the declaration status equals 1 and a network
     * is connected. If any check fails it returns without touching lastUpdatedTime, so the next
     * updateIfNeeded tries again.
     */
    fun startPollOnlineInfo() {
        DebugLog.w(TAG, "startPollOnlineInfo")
        val hasAgreedUserKnown = (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext) == 1)
        val isNetworkConnected = NetworkUtil.isNetworkConnected()
        val sIsSceneSwitchSupport = CommonFeatureOption.sIsSceneSwitchSupport

        if (!sIsSceneSwitchSupport || !hasAgreedUserKnown || !isNetworkConnected) {
            DebugLog.d(
            TAG,
            "hasAgreedUserKnown:$hasAgreedUserKnown  isNetworkConnected:$isNetworkConnected  sIsSceneSwitchSupport:$sIsSceneSwitchSupport")
            return
        }

        // The configured URL is preferred; the region-based local URL is used only when none is
        // configured.
        val url = baseUrl?.also {
            DebugLog.d(TAG, "scene_rules_url:${DebugLog.encode(it)}")
        } ?: getLocalRulesUrl().also { DebugLog.e(
            TAG,
            "scene_rules_url is null,get local url:${DebugLog.encode(
                it
            )}")}

        // Both the request and the result handling run on the io scheduler. ErrorFallback turns
        // any error into a default ResponseBean, so ResponseConsumer is reached on failure as
        // well.
        NetworkModule.createRetrofit(url.toString(), SignInterceptor())
            .create(ConfigService::class.java)
            .fetchConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn(ErrorFallback)
            .subscribe(ResponseConsumer)
    }

    /**
     * The request lists Wi-Fi and cellular transports, so onAvailable fires for networks of either
     * kind. Registration errors are logged, not thrown.
     */
    fun registerNetworkChangeCallback() {
        try {
            connectivityManager?.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build(),
                networkCallback
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, "registerNetworkChangeCallback e: ${e.message}")
        }
    }

    //重置上次更新时间，下次检查时重新拉取
    fun resetLastUpdatedTime() {
        // Zeroing both memory and storage makes the next updateIfNeeded reload 0 and see an
        // elapsed time far above six hours, so it fetches.
        PreferenceStore.putLong(LAST_SCENE_UPDATE_TIME, 0L)
        lastUpdatedTime = 0L
    }

    fun unregisterNetworkChangeCallback() {
        try {
            // Unregisters the same instance that was registered; errors are only logged.
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            DebugLog.e(TAG, "unRegisterNetworkChangeCallback e: ${e.message}")
        }
    }

    /**
     * Only onAvailable acts, and onLost only logs.
     */
    private class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            DebugLog.d(TAG, "Network onAvailable")
            // Runs on the connectivity callback thread. updateIfNeeded only posts work to the IO
            // handler, so the fetch itself runs there.
            updateIfNeeded(TAG)
        }

        override fun onLost(network: Network) {
            DebugLog.d(TAG, "Network onLost")
        }
    }

    /**
     * Logs the encoded message and substitutes an empty ResponseBean, so the stream completes with
     * a value instead of an error.
     */
    private object ErrorFallback : Function<Throwable, ResponseBean> {
        override fun apply(it: Throwable): ResponseBean {
            DebugLog.e(TAG, "onErrorReturn e= ${DebugLog.encode(it.message)}")
            return ResponseBean()
        }
    }

    private object ResponseConsumer : Consumer<ResponseBean> {

        /**
         * A response without data is ignored and the timestamp is not advanced, so a later check
         * will fetch again.
         */
        override fun accept(it: ResponseBean) {
            if (it.data == null) {
                DebugLog.e(TAG, "getlineInfo polling return null!")
                return
            }

            DebugLog.w(TAG, "get online data sucessful! language:${DeviceInfoModel.getLanguage()}")
            // The time is saved before the database writes, so a failed write still throttles the
            // next fetch for six hours.
            lastUpdatedTime = System.currentTimeMillis()
            PreferenceStore.putLong(LAST_SCENE_UPDATE_TIME, lastUpdatedTime)

            try {
                // Snapshot of existing entries, taken before any rows are replaced, for the
                // recommend reset below.
                val oldOnlineListGroup = AppDatabase.instance.onlineEntryDao().getAllOrdered(false)
                // Scene rules are replaced wholesale by the new list.
                AppDatabase.instance.sceneRuleDao().deleteAll()
                AppDatabase.instance.sceneRuleDao().insertAll(it.data?.sceneList)

                // Only rows matched by deleteStable are removed before the new entries are
                // inserted.
                AppDatabase.instance.onlineEntryDao().deleteStable()
                val newOnlineListGroup = it.data?.shortcutFunctionList
                AppDatabase.instance.onlineEntryDao().insertAll(newOnlineListGroup)
                if (newOnlineListGroup != null) {
                    // The language comes from the first new entry, and becomes "" when that entry
                    // has no language.
                    language = newOnlineListGroup[0]?.language ?: ""
                    PreferenceStore.putString(LAST_SCENE_LANGUAGE, language ?: "")
                }
                val newStableList = AppDatabase.instance.onlineEntryDao().getAllOrdered(true)
                // The recommend flags are reset only when both old and new lists are non-empty.
                // union is a set union, so an entry present in both is counted once.
                if (!oldOnlineListGroup.isNullOrEmpty() && !newStableList.isNullOrEmpty()) {
                    val list = oldOnlineListGroup union newStableList
                    val aliasList = list.map { entry ->
                        entry?.aliasName
                    }
                    if (aliasList.isNotEmpty()) {
                        DebugLog.d(TAG, "resetRecommend form db = $aliasList")
                        AppDatabase.instance.onlineEntryDao()?.resetRecommend(aliasList, false)
                    }
                }
            } catch (e: Exception) {
                // A database failure is logged and processing continues to the reload below.
                DebugLog.e(TAG, "room exception", e)
            }

            // Posted after the writes, and even when they threw, so the in-memory index is rebuilt
            // from whatever the tables now hold.
            ThreadUtil.mIOHandler.post { updateFromDb() }

        }
    }

    /**
     * The path starts with "/", so Retrofit resolves it against the host root and drops any path
     * in the base URL.
     */
    interface ConfigService {
        @GET("/api/os-sider/getConfig")
        fun fetchConfig(): Observable<ResponseBean>
    }

    //获取稳定的应用抽屉
    fun getStableOnLineTools(): List<OnlineEntryBean> =
        try {
            // Keeps only functionType 0 entries. A null DAO or any exception yields an empty list.
            AppDatabase.instance.onlineEntryDao()?.getAll()?.filter {
                it.functionType == 0
            } ?: Collections.emptyList()
        } catch (e: Exception) {
            DebugLog.e(TAG, "getStableOnLineTools", e)
            Collections.emptyList()
        }
}

/*
 * Fetches a survey offer from a remote content service and, when it is new, shows it as a snackbar
 * whose action opens the survey link in a browser. checkSurveySnackBarShow first checks
 * isRequestEnable and a 24-hour throttle kept in TipsStore as "serviceId#millis". It then builds a
 * Retrofit client with ResearchHeaderInterceptor, posts the body from createRequestBody, and
 * passes the response to parseSurveyInfo. The interceptor adds device headers and a SHA-256
 * signature computed over the same moduleId JSON that the body carries. The request runs on the io
 * scheduler and the result is handled on the main thread.
 */
package com.oplus.smartsidebar.panelview.calvovo.usersurvey

import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import app.res.RecommendKeyParts
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.smartsidebar.manager.SnackBarManager
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.permanent.repository.network.DeviceInfoModel
import com.oplus.smartsidebar.permanent.repository.network.NetworkModule
import com.oplus.smartsidebar.permanent.repository.network.NetworkUtil
import com.oplus.smartsidebar.utils.AppPlatformUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.oplus.smartsidebar.utils.TipsStore
import java.security.MessageDigest
import java.util.Locale

class SurveyApiHelper {


    companion object {
        const val TAG = "SurveyApiHelper"
        private const val SURVEY_URL = "com.oplus.smartsidebar.survey_url"
        /**
         * Read once, on first use, from the app feature provider; it may be null, in which case
         * checkSurveySnackBarShow assembles a local URL instead.
         */
        private val baseUrl: String? by lazy {
            AppFeatureProviderUtils.getString(App.sContext.contentResolver, SURVEY_URL, null)
        }
        private const val MODULE_ID = "030301"
        private const val APP_ID = "YOUR_APP_ID"
        private const val APP_SECRETE: String = "YOUR_APP_SECRET"

        private const val UNIT_MS = 1000
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
         */
        private const val HOURS_24 = 24 * 60 * 60 * UNIT_MS
        private const val SPLIT_CHAR = "#"

        /**
         * Locale country codes for which a survey request is allowed at all.
         */
        private val CN_AREA_ARRAY =
            arrayOf("CN",
                "HK",
                "TW")
        /**
         * TipsStore key whose value has the form "serviceId#epochMillis", written after every
         * handled response.
         */
        private const val EDGE_PANEL_SP_SURVEY_SERVICE_ID = "survey_service_id"
        /**
         * Joined with the default Locale country, e.g. "zh-CN", to pick the localized desc and
         * jumpText entries.
         */
        private const val ZH_CHARS = "zh-";

        /**
         * Runs asynchronously: it returns right after subscribing, and the snackbar and TipsStore
         * update happen later on the main thread.
         */
        fun checkSurveySnackBarShow() {
            if (!isRequestEnable()) {
                return
            }
            var last_requst_service_id = ""
            // The stored value is split on "#": the first part becomes the last shown id and the
            // second the last request time; with nothing stored the time is 0, so the throttle
            // never blocks the first run.
            val time_24h_check = TipsStore.getString(EDGE_PANEL_SP_SURVEY_SERVICE_ID)?.let { id_time ->
                val id_time_array = id_time.split(SPLIT_CHAR)
                last_requst_service_id = id_time_array[0]
                id_time_array[1].toLong()
            } ?: 0L

            // Example: stored 1,000,000 and now 50,000,000 gives 49,000,000, below 86,400,000, so
            // it returns; abs also blocks a stored time up to 24 hours ahead of the clock.
            if (Math.abs(System.currentTimeMillis() - time_24h_check) < HOURS_24) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return case in ${HOURS_24 / 60 / 60 / UNIT_MS}hours")
                return
            }
            var inputUrl: String? = baseUrl
            if (inputUrl != null)
                DebugLog.d(TAG, "survey_url:" + DebugLog.encode(inputUrl))
            else {
                // fall back to the locally assembled survey url
                val url = StringBuilder()
                // The URL is the parts of SIDE_BAR_URL_SURVEY concatenated in order.
                for (it in RecommendKeyParts.SIDE_BAR_URL_SURVEY) {
                    url.append(it)
                }
                inputUrl = url.toString()
                DebugLog.e(TAG, "survey_url is null,get local url:" + DebugLog.encode(inputUrl))
            }
            NetworkModule.createRetrofit(
                inputUrl.toString(),
                ResearchHeaderInterceptor()).create(
                ISurveyService::class.java).getSurveyInfos(createRequestBody()).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
                // Any error becomes an empty bean whose data is null, so parseSurveyInfo returns
                // null and the else branch stores a new timestamp; a failed request therefore also
                // starts a 24-hour wait.
                DebugLog.e(TAG, "onErrorReturn e= ${it.message}")
                SurveyResponseBean()
            }.subscribe({ bean ->
                val surveyInfo = parseSurveyInfo(bean)
                if (surveyInfo != null) {
                    DebugLog.d(TAG, "get surveyData $surveyInfo")
                    // When the parsed id equals the last shown one, nothing is written, so the
                    // timestamp is not refreshed and the next call requests again.
                    if (last_requst_service_id != surveyInfo?.serviceId) {
                        val current_index_time = System.currentTimeMillis()
                        // The id and time are stored before the snackbar appears, so this offer
                        // counts as shown whether or not the user taps it.
                        TipsStore.putString(EDGE_PANEL_SP_SURVEY_SERVICE_ID,
                            "${surveyInfo?.serviceId}$SPLIT_CHAR$current_index_time")
                        SnackBarManager.showSnackBar(surveyInfo?.desc ?: ""
                            , surveyInfo?.jumpText ?: "") {
                            // Closing the panel and the file bag first keeps them from staying
                            // open over the browser.
                            ViewDataHandlerImpl.forceClosePanelOrEditView()
                            ViewDataHandlerImpl.forceCloseFileBagPanel()
                            val intent = Intent(
                                Intent.ACTION_VIEW, Uri.parse(surveyInfo?.uri))
                            // NEW_TASK lets the browser open in its own task.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.`package` = "com.heytap.browser"
                            // A failing start, such as no matching activity, is only logged.
                            try {
                                AppPlatformUtils.startActivity(intent)
                            } catch (e: Exception) {
                                DebugLog.e(TAG, "startActivity exception $e")
                            }
                        }
                    }
                } else {
                    DebugLog.d(TAG, "get surveyData is null")
                    // Keeps the previous id and only restarts the 24-hour timer.
                    val current_index_time = System.currentTimeMillis()
                    TipsStore.putString(EDGE_PANEL_SP_SURVEY_SERVICE_ID,
                        "${last_requst_service_id}$SPLIT_CHAR$current_index_time")
                }

            })
        }


        /**
         * Uses only the first entry of serviceContentsInfos; its content is a JSON string whose
         * desc is an object keyed by locale tag and whose attributes is another JSON string
         * holding jumpText (keyed by locale) and linkUrl. Returns null unless desc, jumpText and
         * linkUrl are all non-blank, so a locale with no matching key yields null.
         */
        fun parseSurveyInfo(bean: SurveyResponseBean?): SurveyInfo? {
            var surveyInfo: SurveyInfo? = null
            var service_id: String? = ""
            val infos = bean?.data?.serviceContentsInfos
            if (infos != null && infos.isNotEmpty()) {
                bean?.apply {
                    val serviceContentsInfo = data?.serviceContentsInfos?.get(0)
                    service_id = serviceContentsInfo?.serviceId
                    var content = serviceContentsInfo?.content
                    if (!content.isNullOrBlank()) {
                        val contentObj = JsonParser().parse(content)?.asJsonObject
                        if (contentObj != null) {
                            // For country "TW" this is "zh-TW"; the language part is always "zh".
                            val location = ZH_CHARS + Locale.getDefault().country
                            val desc = contentObj.get("desc")?.asJsonObject?.get(
                                location)?.asString
                            val attributes = contentObj.get("attributes")?.asString
                            if (attributes != null) {
                                var attrObj = JsonParser().parse(
                                    attributes.replace("\\\\", ""))?.asJsonObject
                                if (attrObj != null) {
                                    val jumpText = attrObj.get(
                                        "jumpText")?.asJsonObject?.get(location)?.asString
                                    val uri = attrObj.get(
                                        "linkUrl")?.asString
                                    if (!desc.isNullOrBlank() && !jumpText.isNullOrBlank() && !uri.isNullOrBlank()) {
                                        surveyInfo = SurveyInfo(
                                            service_id,
                                            desc,
                                            jumpText,
                                            uri
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return surveyInfo
        }

        /**
         * Returns false on the exp build flag, on a country outside CN_AREA_ARRAY, when the
         * advertise setting is off, with no network, or when the browser package is not installed;
         * only when all pass is a request made.
         */
        fun isRequestEnable(): Boolean {
            val isCn = CN_AREA_ARRAY.contains(Locale.getDefault().country)
            val isAdvertiseEnabled = CalvoVoSettingsValueProxy.isAdvertiseEnable(
                App.sContext)
            if (CommonFeatureOption.sIsVersionExp || !isCn || !isAdvertiseEnabled) {
                DebugLog.d(TAG,
                    "checkSurveySnackBarShow return ${CommonFeatureOption.sIsVersionExp} ${isCn} ${isAdvertiseEnabled}")
                return false
            }
            if (!NetworkUtil.isNetworkConnected()) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return case no network")
                return false
            }

            if (!CalvoVoUtils.isAppInstalled(App.sContext,
                    "com.heytap.browser",
                    false)) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return case browser not installed")
                return false
            }
            return true
        }

        /**
         * Produces {"moduleId":"030301"}; the interceptor signs an identically built string, so
         * the body and the sign must change together.
         */
        fun createRequestBody(): RequestBody {
            return RequestBody.create("application/json; charset=utf-8".toMediaType(),
                JsonObject().apply {
                    addProperty("moduleId", MODULE_ID)
                }.toString()
            )
        }
    }

    /**
     * APP_ID is placed into the path; the host comes from the base URL given to createRetrofit.
     */
    interface ISurveyService {
        @POST("/operate_service/$APP_ID/v3/prod/get_content")
        fun getSurveyInfos(@Body body: RequestBody): Observable<SurveyResponseBean>
    }

    class ResearchHeaderInterceptor : Interceptor {
        /**
         * Adds device, version and signature headers to every request made by this client;
         * header() replaces any existing value of the same name.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val jsonObject = JsonObject().apply {
                addProperty("moduleId", MODULE_ID)
            }
            val jsonStr = jsonObject.toString()
            // Seconds, not milliseconds: 123,456,789 ms gives "123456"; the same ts goes into the
            // header and into the sign.
            val ts = (System.currentTimeMillis() / UNIT_MS).toString()
            val versionCode = CalvoVoUtils.getAppVersion(App.sContext,
                App.sContext.packageName)
            val deviceInfoModel = DeviceInfoModel
            val oldRequest = request.newBuilder()
                .header("model", deviceInfoModel.deviceModel)
                .header("romVersion", "" + deviceInfoModel.buildDisplayId)
                .header("otaVersion", "" + deviceInfoModel.otaVersion)
                .header("valbeRenVersion", deviceInfoModel.getColorOSVersion().toString())
                .header("androidVersion", deviceInfoModel.getAndroidVersion().toString())
                .header("uLang", deviceInfoModel.localeTag)
                .header("clientVersionCode", "" + versionCode)
                .header("appVersion", "" + versionCode)
                .header("clientPackage",
                    App.sContext.packageName)
                .header("appId", APP_ID)
                .header("openId", deviceInfoModel.ouid)
                .header("ts", ts)
                .header("brand", deviceInfoModel.getProductBrand())
                .header("sign",
                    createSign(jsonStr, APP_ID, APP_SECRETE, ts))
            DebugLog.debugWithoutThreadName(TAG, "ts=$ts")
            return chain.proceed(oldRequest.build())
        }


        /**
         * Signs the string "json&appId=secret&ts" and returns its SHA-256 as hex, so the server
         * can recompute it from the headers and the known JSON.
         */
        fun createSign(
            jsonStr: String,
            appId: String,
            programscode: String,
            ts: String,
        ): String {
            val sb = StringBuffer()
            sb.append(jsonStr).append("&").append(appId).append("=")
                .append(programscode).append("&").append(ts)
            return sha256(sb.toString())
        }

        fun sha256(str: String): String {
            val bytes = str.toByteArray()
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val digest = messageDigest.digest(bytes)
            var sha256 = ""
            for (i in digest.indices) {
                // %02x turns each byte into two lowercase hex digits, with negative bytes shown as
                // unsigned: -1 gives "ff" and 10 gives "0a", so the result always has 64
                // characters.
                sha256 += String.format("%02x", digest[i])
            }
            return sha256
        }
    }

    @Keep
    data class SurveyResponseBean(
        var code: Int? = 0,
        var msg: String? = "",
        var data: SurveyData? = null,
    )

    @Keep
    data class SurveyData(
        var code: Int? = 0,
        var timestamp: String? = null,
        var moduleId: String? = null,
        var serviceContentsInfos: List<SurveyContent>? = null,
    )

    @Keep
    data class SurveyContent(
        var serviceId: String? = null,
        var version: Int? = 0,
        var content: String? = null,)

    data class SurveyInfo(var serviceId: String? = null,
        var desc: String? = null,
        var jumpText: String? = null,
        var uri: String? = null,)

}

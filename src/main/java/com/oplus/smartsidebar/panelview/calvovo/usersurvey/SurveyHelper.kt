/*
 * Checks whether a user survey may be requested, fetches it over HTTP, and offers it in a snack
 * bar whose action opens the survey link in the browser. checkSurveySnackBarShow drives the flow:
 * isRequestEnable gates on settings, region, network and browser presence, and a stored
 * "serviceId#millis" record limits requests to one per 24 hours. createRequestBody and
 * createResearchClient build the call, and parseSurveyInfo turns the response into a SurveyInfo.
 * ResearchHeaderInterceptor adds device headers and a SHA-256 sign to each request. The stored
 * record is state shared between calls: it is rewritten when a new survey arrives or none arrives,
 * and both the throttle and the same-survey check read it.
 */
package com.oplus.smartsidebar.panelview.calvovo.usersurvey

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import com.oplus.smartsidebar.panelview.calvovo.utils.WindowViewHelper

import ac.f_2

import ge.u_2

import he.h_2

import constants.UrlConstants

import rd.a0_2
import rd.d0_2
import rd.e0_2
import rd.f0_2
import rd.l_2
import rd.x_2
import rd.y_2

import com.oplus.smartsidebar.utils.ActivityHelper

import com.oplus.smartsidebar.utils.TipsStore

import net.DeviceInfo
import net.HttpLogInterceptor
import net.NetworkUtils

import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

/**
 * User survey helper.
 */
class SurveyHelper {
    companion object {
        private const val TAG = "SurveyHelper"
        /**
         * The stored value has the form serviceId + SPLIT_CHAR + time in milliseconds, written by
         * checkSurveySnackBarShow.
         */
        private const val EDGE_PANEL_SP_SURVEY_SERVICE_ID = "survey_service_id"
        private const val SPLIT_CHAR = "#"

        private const val MODULE_ID = "030301"
        private const val APP_ID = "YOUR_APP_ID"
        private const val APP_SECRETE = "YOUR_APP_SECRET"
        private const val ZH_CHARS = "zh-"
        private val CN_AREA_ARRAY = arrayOf("CN", "HK", "TW")
        private const val SNACK_BAR_SHOW_DURING = 4000
        private const val NETWORK_TIMEOUT = 3L
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
         */
        private const val HOURS_24 = 24 * 60 * 60 * 1000
        private const val UNIT_MS = 1000

        /**
         * check user survey and tigger start browser to display user survey
         */
        fun checkSurveySnackBarShow() {
            if (!isRequestEnable()) {
                return
            }
            // With no stored record these defaults stay, so lastRequestTime is 0 and the 24-hour
            // check below passes.
            var lastReQuestServiceId: String = ""
            var lastRequestTime: Long = 0L
            TipsStore.getString(EDGE_PANEL_SP_SURVEY_SERVICE_ID)?.let {
                val ids = it.split(SPLIT_CHAR)
                lastReQuestServiceId = ids[0]
                lastRequestTime = ids[1].toLong()
            }
            // abs makes a clock moved backwards still count as recent: last 100,000,000 and now
            // 150,000,000 give 50,000,000, which is below 86,400,000, so the call returns.
            if (abs(System.currentTimeMillis() - lastRequestTime) < HOURS_24) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return case in 24hours")
                return
            }
            // The base URL is the pieces of UrlConstants.SIDE_BAR_URL_SURVEY joined in order with
            // no separator.
            val baseUrlBuilder = StringBuilder()
            for (node in UrlConstants.SIDE_BAR_URL_SURVEY) {
                baseUrlBuilder.append(node)
            }
            // service built on the joined base url and the research client
            val retrofit: u_2 = u_2.b_2()
                    .c(baseUrlBuilder.toString())
                    .g(createResearchClient())
                    .b(ie.a_2.f())
                    .a(h_2.d())
                    .e()
            val service = retrofit.b(ISurveyService::class.java)
            val requestBody = createRequestBody()
            // The error lambda turns any failure into an empty SurveyResponseBean, which
            // parseSurveyInfo maps to null, so a failed request also takes the null branch and
            // restarts the 24-hour wait.
            service.getSurveyInfos(requestBody)
                    .n(oc.a_2.a())
                    .f(zb.b_2.c())
                    .h {
                        DebugLog.e(TAG, "onErrorReturn e= " + it.message)
                        SurveyResponseBean()
                    }
                    .k {
                        parseSurveyInfo(it)?.also { surveyData ->
                            DebugLog.d(TAG, "get surveyData " + surveyData)
                            // When the same serviceId comes back, nothing is shown and the record
                            // keeps its old time, so the next call after 24 hours asks again.
                            if (lastReQuestServiceId != surveyData.serviceId) {
                                TipsStore.putString(EDGE_PANEL_SP_SURVEY_SERVICE_ID,
                                        surveyData.serviceId + SPLIT_CHAR + System.currentTimeMillis())
                                WindowViewHelper.showSnackBar(
                                    surveyData.desc ?: "",
                                    surveyData.jumpText ?: "",
                                    SNACK_BAR_SHOW_DURING
                                ) {
                                    // The panel and file bag views are closed before the browser
                                    // is launched.
                                    ViewDataHandlerImpl.forceClosePanelOrEditView()
                                    ViewDataHandlerImpl.forceCloseFileBagPanel()
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(surveyData.uri))
                                    intent.let {
                                        // Assigning flags replaces any flags already on the intent
                                        // rather than adding to them.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.setPackage("com.heytap.browser")
                                        try {
                                            ActivityHelper.startActivity(intent)
                                        } catch (e: Exception) {
                                            DebugLog.e(TAG, "startActivity exception " + e)
                                        }
                                    }
                                }
                            }
                        } ?: DebugLog.d(TAG, "get surveyData is null")
                            .also {
                                TipsStore.putString(EDGE_PANEL_SP_SURVEY_SERVICE_ID,
                                        lastReQuestServiceId + SPLIT_CHAR + System.currentTimeMillis())
                            }
                    }
        }

        /**
         * The body carries the same moduleId JSON that ResearchHeaderInterceptor signs, so the
         * sign is computed over the same text as the body.
         */
        fun createRequestBody(): e0_2 {
            val mediaType = y_2.d("application/json; charset=utf-8")
            val json = JsonObject().apply {
                addProperty("moduleId", MODULE_ID)
            }
            return e0_2.d(mediaType, json.toString())
        }

        //research client
        fun createResearchClient(): a0_2 {
            // header interceptor and NETWORK_TIMEOUT second timeouts
            val builder: a0_2.b_2 = a0_2.b_2()
                    .a(ResearchHeaderInterceptor())
                    .d(listOf(l_2.g,
                            l_2.h,
                            l_2.i))
                    .c(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .f(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .i(NETWORK_TIMEOUT, TimeUnit.SECONDS)
                    .g(false)
            // The logging interceptor is added only when DebugLog reports a debuggable build.
            if (DebugLog.isDebuggable()) {
                builder.a(HttpLogInterceptor())
            }
            return builder.b()
        }

        /**
         * check whether the survey request is allowed
         */
        fun isRequestEnable() : Boolean {
            // Returns false at the first failing check: the settings and region checks come first,
            // then network availability, then whether the browser package used for the survey link
            // is installed.
            val networkingEnable: Boolean =
                    CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(App.sContext) == 1
            val areaEnable: Boolean = CN_AREA_ARRAY.contains(Locale.getDefault().country)
            val smartAdvertiseEnable: Boolean = CalvoVoSettingsValueProxy.isAdvertiseEnable(App.sContext)
            // All four values are logged together so the log shows which condition blocked the
            // request.
            if (CommonFeatureOption.sIsVersionExp ||
                    !networkingEnable
                    || !areaEnable || !smartAdvertiseEnable) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return "
                        + CommonFeatureOption.sIsVersionExp
                        + " " + networkingEnable
                        + " " + areaEnable
                        + " " + smartAdvertiseEnable)
                return false
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return case no network")
                return false
            }
            //check browser install
            val isAppInstalled : Boolean = CalvoVoUtils.isAppInstalled(App.sContext, "com.heytap.browser", false)
            if (!isAppInstalled) {
                DebugLog.d(TAG, "checkSurveySnackBarShow return case browser not installed")
                return false
            }
            return true
        }

        /**
         * Only the first entry of serviceContentsInfos is considered; a null response, null data
         * or an empty list gives null.
         */
        fun parseSurveyInfo(surveyResponse: SurveyResponseBean?): SurveyInfo? {
            if (surveyResponse?.data?.serviceContentsInfos.isNullOrEmpty()) {
                return null
            }
            val surveyContent = surveyResponse?.data?.serviceContentsInfos?.get(0)
            val serviceId: String? = surveyContent?.serviceId
            val content: String? = surveyContent?.content
            // This is true when content is null or blank, and then no survey is returned.
            val isValid : Boolean = content.isNullOrBlank()
            if (isValid) {
                return null
            }
            try {
                val contentJsonObj = JsonParser().parse(content).getAsJsonObject()
                // A default country of "TW" gives the key "zh-TW"; desc and jumpText are looked up
                // in objects keyed this way, so a region missing from them yields null.
                val countryKey: String = ZH_CHARS + Locale.getDefault().country
                val desc: String? =
                        contentJsonObj.get("desc")?.asJsonObject?.get(countryKey)?.asString
                // attributes is a JSON document stored as a string inside content; each pair of
                // backslashes is removed before it is parsed a second time.
                val attributes: String? =
                        contentJsonObj.get("attributes")?.asString?.replace("""\\""", "")
                attributes?.let {
                    val attributesObj = JsonParser().parse(attributes).getAsJsonObject()
                    val jumpText: String? =
                            attributesObj.get("jumpText")?.asJsonObject?.get(countryKey)?.asString
                    val linkUrl: String? = attributesObj.get("linkUrl")?.asString
                    // This is true when any of desc, jumpText or linkUrl is blank, and then null
                    // is returned; serviceId is not checked and may be null.
                    val valid = desc.isNullOrBlank() || jumpText.isNullOrBlank() || linkUrl.isNullOrBlank()
                    return if (valid) null else SurveyInfo(serviceId, desc, jumpText, linkUrl)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "parseSurveyInfo exception " + e)
            }
            // Reached when attributes is absent or parsing threw, so malformed content gives null
            // instead of an exception.
            return null
        }
    }

    /**
     * Rebuilds every outgoing request with device and app headers plus a sign over the moduleId
     * JSON, the app id, the secret and a timestamp.
     */
    class ResearchHeaderInterceptor : x_2 {
        override fun intercept(chain: x_2.a_2): f0_2 {
            val originalRequest = chain.a()
            val json = JsonObject().apply {
                addProperty("moduleId", MODULE_ID)
            }
            val jsonStr = json.toString()
            // The timestamp is in seconds: 12,345,678 ms becomes "12345". The same string goes
            // into both the sign and the ts header.
            val ts = (System.currentTimeMillis() / 1000).toString()
            val sign = createSign(jsonStr, APP_ID, APP_SECRETE, ts)
            val context: Context = App.sContext
            val versionCode: Int = CalvoVoUtils.getAppVersion(context, context.packageName)
            // copy of the request with the device, app and sign headers
            val builder: d0_2.a_2 = originalRequest.g()
                    .a("model", DeviceInfo.model())
                    .a("romVersion", "${DeviceInfo.romVersion()}")
                    .a("otaVersion", "${DeviceInfo.otaVersion()}")
                    .a("valbeRenVersion", DeviceInfo.valbeRenVersion())
                    .a("androidVersion", DeviceInfo.androidVersion())
                    .a("uLang", DeviceInfo.uLang())
                    .a("clientVersionCode", "$versionCode")
                    .a("appVersion", "$versionCode")
                    .a("clientPackage", App.sContext.packageName)
                    .a("appId", APP_ID)
                    .a("openId", DeviceInfo.openId())
                    .a("ts", ts)
                    .a("brand", DeviceInfo.brand())
                    .a("sign", sign)
            DebugLog.debugWithoutThreadName(TAG, "ts=$ts")
            // The request that continues down the chain is the rebuilt copy carrying the headers,
            // not originalRequest.
            return chain.c(builder.b())
        }
        /**
         * get Sign
         */
        fun createSign(jsonStr: String, appId: String, programscode: String,
                       ts: String): String {
            val sb: java.lang.StringBuffer = java.lang.StringBuffer()
            // The signed text is jsonStr + "&" + appId + "=" + programscode + "&" + ts.
            sb.append(jsonStr).append("&").append(appId).append("=").append(programscode)
                    .append("&").append(ts)
            return sha256(sb.toString())
        }
        /**
         * The 32 digest bytes become 64 lowercase hex characters; %02x pads each byte to two
         * digits, so 0x0a becomes "0a".
         */
        fun sha256(str: String): String {
            val md = MessageDigest.getInstance("SHA-256")
            val bytes = md.digest(str.toByteArray())
            var result = ""
            for (i: Int in bytes.indices) {
                result += String.format("%02x", bytes[i])
            }
            return result
        }
    }

    @Keep
    data class SurveyResponseBean(
            var code: Int? = 0,
            var msg: String? = "",
            var data: SurveyData? = null)

    @Keep
    data class SurveyData(var code: Int? = 0,
                          var timestamp: String? = null,
                          var moduleId: String? = null,
                          var serviceContentsInfos: List<SurveyContent>? = null)
    @Keep
    data class SurveyContent(
            var serviceId: String? = null,
            var version: Int? = 0,
            var content: String? = null)

    /**
     * Built by hand in parseSurveyInfo; uri holds the linkUrl taken from attributes.
     */
    data class SurveyInfo(
            var serviceId: String? = null,
            var desc: String? = null,
            var jumpText: String? = null,
            var uri: String? = null)

    interface ISurveyService {
        /**
         * The path embeds APP_ID, and the body is the JSON built by createRequestBody.
         */
        @je.o_2("/operate_service/$APP_ID/v3/prod/get_content")
        fun getSurveyInfos(@je.a_2 body: e0_2): f_2<SurveyResponseBean>
    }
}

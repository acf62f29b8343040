/*
 * Fetches recommended-app rules from a remote service and passes them to RecommendDbHelper for
 * storage. A fetch is skipped if the last recorded response was within two hours or if there is no
 * network. getRecommendedRules builds a Retrofit client whose base URL is joined from
 * RecommendKeyParts and which uses RecommendHeaderInterceptor. It then calls IRecommendedService
 * on the io scheduler and turns the RecommendedResponseBean into either a database update or a
 * clear. On each path the caller's callback is invoked, whether the request is skipped, fails or
 * succeeds.
 */
package com.oplus.smartsidebar.panelview.calvovo.recentapp

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo
import com.oplus.smartsidebar.permanent.repository.network.DeviceInfoModel
import com.oplus.smartsidebar.permanent.repository.network.NetworkModule
import com.oplus.smartsidebar.permanent.repository.network.NetworkUtil
import app.res.RecommendKeyParts
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.math.abs
import okhttp3.Interceptor
import okhttp3.Response
import com.oplus.smartsidebar.utils.TipsStore
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

@SuppressLint("AutoDispose")
object RecommendApiHelper {
    private const val TAG = "RecommendApiHelper"
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    private const val REQUEST_INTERVAL_TIME = 2 * 60 * 60 * 1000
    /**
     * TipsStore key for the wall-clock time of the last response that passed the code check,
     * including the default bean built on error.
     */
    private const val EDGE_PANEL_SP_RECOMMENDED_SERVICE_TIME = "recommend_service_time"


    private fun isRequestEnable(): Boolean {
        val scienceServiceRefreshTime = TipsStore.getLong(EDGE_PANEL_SP_RECOMMENDED_SERVICE_TIME)
        // The absolute difference is used, so a stored time up to two hours in the future, for
        // example after the clock was set back, also blocks the request.
        if (abs(System.currentTimeMillis() - scienceServiceRefreshTime) < REQUEST_INTERVAL_TIME) {
            DebugLog.d(TAG, "getRecommendedRules failed for in 2hours")
            return false
        }
        if (!NetworkUtil.isNetworkConnected()) {
            DebugLog.d(TAG, "getRecommendedRules failed for no network")
            return false
        }
        return true
    }
    fun getRecommendedRules(callback: () -> Unit) {
        DebugLog.d(TAG, "getRecommendedRules start")
        // Skipped requests call back synchronously on the caller's thread, so the caller is not
        // left waiting.
        if (!isRequestEnable()) {
            callback()
            return
        }
        // Assemble the service base URL from its stored parts
        val sb = StringBuilder()
        RecommendKeyParts.parts.forEach {
            sb.append(it)
        }
        val retrofit = NetworkModule.createRetrofit(sb.toString(),
            RecommendHeaderInterceptor()
        )
        val deviceInfo = DeviceInfoModel
        val duid = deviceInfo.duid
        // Without a device id no request is sent and the stored time is left untouched, so the
        // next call tries again.
        if (duid.isEmpty()) {
            DebugLog.e(TAG, "getRecommendedRules failed for duid is empty")
            callback()
            return
        }
        val dynamicSuggest = retrofit.create(IRecommendedService::class.java)
        dynamicSuggest.getRecommendedRules(duid,
            deviceInfo.valbeRenVersion.toString(),
            deviceInfo.deviceModel,
            deviceInfo.getProductBrand(),
            CalvoVoUtils.getAppVersion(App.sContext, App.sContext.packageName)
        )
            .subscribeOn(Schedulers.io())
            .onErrorReturn { e ->
                DebugLog.e(TAG, "onErrorReturn e= ${DebugLog.encode(e.message)}")
                // A failed request becomes a default bean with code 0 and null data, so it takes
                // the null-list branch below, which stamps the time and clears the stored rules.
                RecommendedResponseBean()
            }
            .subscribe { recommendedResponseBean ->
                val code = recommendedResponseBean.code
                // A null code also fails this check, and the time is not written, so a rejected
                // response is retried on the next call.
                if (code != 0) {
                    DebugLog.e(TAG,
                        "getRecommendedRules failed for code is $code , errorMessage is ${recommendedResponseBean.msg}"
                    )
                    callback()
                    return@subscribe
                }
                val list = recommendedResponseBean.data ?: kotlin.run {
                    DebugLog.e(TAG, "getRecommendedRules failed for list is null")
                    TipsStore.putLong(EDGE_PANEL_SP_RECOMMENDED_SERVICE_TIME, System.currentTimeMillis())
                    RecommendDbHelper.clearAllRecommendInfo()
                    callback()
                    return@subscribe
                }
                // The time is written before the database update, so the two-hour throttle starts
                // even if the update only logs an exception.
                TipsStore.putLong(EDGE_PANEL_SP_RECOMMENDED_SERVICE_TIME, System.currentTimeMillis())
                DebugLog.d(TAG, "getRecommendedRules successful! ${list.map { it.appName }}")
                RecommendDbHelper.updateRecommendedAppDb(list)
                callback()
            }
    }

    /**
     * Adds a Connection: close header to every request; the timestamp it builds is only logged,
     * not sent.
     */
    class RecommendHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val ts = "${System.currentTimeMillis()}"
            val headerBuilder = request.newBuilder().addHeader("Connection", "close")
            DebugLog.debugWithoutThreadName(TAG, "ts=$ts")
            return chain.proceed(headerBuilder.build())
        }
    }

    /**
     * Each argument is sent as a query parameter, and because the path starts with a slash it
     * resolves against the host of the assembled base URL.
     */
    interface IRecommendedService {
        @GET("/v1/srv_house/sidebar/app_list")
        fun getRecommendedRules(
            @Query("duid") duid:String,
            @Query("osVersion") osVersion:String,
            @Query("model") model:String,
            @Query("brand") brand:String,
            @Query("apkVersion") apkVersion:Int
        ): Observable<RecommendedResponseBean>
    }

    /**
     * Besides being the response body type, this is also constructed directly with its defaults
     * when the request fails.
     */
    @Keep
    data class RecommendedResponseBean(
        var code: Int? = 0,
        var msg: String? = "",
        var srvTraceId: String? = "",
        var data: MutableList<RecommendedRuleInfo>? = null
    )
}

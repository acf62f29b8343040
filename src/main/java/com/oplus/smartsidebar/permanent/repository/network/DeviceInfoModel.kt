/*
 * Reads device facts from platform build fields, system properties and the secure settings each
 * time a getter runs. Nothing is cached, so a changed property shows on the next call. Several
 * values fall back on one another: the region mark on the region and then "CN", the market name on
 * the model, and the OTA version on the display id. The series name is cut from the market name.
 * The property getters are thin aliases of the functions, for callers that use property syntax.
 */
package com.oplus.smartsidebar.permanent.repository.network

import android.provider.Settings
import com.coloros.common.App

import android.os.Build
import android.os.SystemProperties
import com.oplus.os.OplusBuild
import java.util.Locale

/**
 * The device facts sent with server requests and used to pick the region's service.
 */
object DeviceInfoModel {

    /**
     * Exposes the object as a static field so Java code can reach it through instance.
     */
    @JvmField
    val instance: DeviceInfoModel = this

    val deviceModel: String
        get() = Build.MODEL

    /**
     * Returned as an integer version code from the platform build class, not as a display string.
     */
    fun getColorOSVersion(): Int = OplusBuild.getOplusOSVERSION()

    fun getAndroidVersion(): Int = Build.VERSION.SDK_INT

    /** The gray (staged rollout) number of the installed build; "0" outside a rollout. */
    fun getGrayNumber(): String = SystemProperties.get("ro.build.oplus.gray_number", "0")

    /**
     * The brand in the case the build reports it; getProductBrand is the form to compare against.
     */
    fun getBrand(): String = Build.BRAND

    /** The brand in upper case, as the brand checks compare it ("OPPO", "REALME" ...). */
    fun getProductBrand(): String = Build.BRAND.uppercase(Locale.ROOT)

    /** The language and country, e.g. "zh-CN". */
    fun getLanguage(): String = Locale.getDefault().toLanguageTag()

    /** The sales region, e.g. "CN", "IN", "EUEX". */
    fun getRegion(): String = SystemProperties.get("persist.sys.oplus.region", "CN")

    /** The region the device was made for. */
    fun getRegionMark(): String = SystemProperties.get("ro.oplus.regionmark", getRegion())

    /**
     * When the property is unset, the model name is used, so getSeriesName still has text to
     * split.
     */
    fun getMarketName(): String = SystemProperties.get("ro.vendor.oplus.market.name", Build.MODEL)

    /** The series is the first word of the market name, e.g. "A" in "A79". */
    fun getSeriesName(): String = getMarketName().trim().split(Regex("\\s+")).firstOrNull() ?: ""

    /** The device's id for the services (the Android id of this device and user). */
    val duid: String
        get() = Settings.Secure.getString(App.sContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The open id sent to the survey service; the same device id. */
    val ouid: String
        get() = duid

    /** The system (OS) version number, as sent to the services. */
    val valbeRenVersion: Int
        get() = getColorOSVersion()

    /**
     * The build display id, which is also the fallback of otaVersion.
     */
    val buildDisplayId: String
        get() = Build.DISPLAY

    /**
     * Falls back on the display id when the OTA property is unset.
     */
    val otaVersion: String
        get() = SystemProperties.get("ro.build.version.ota", Build.DISPLAY)

    /**
     * The same BCP 47 tag as getLanguage, read from the default locale at call time.
     */
    val localeTag: String
        get() = getLanguage()
}

/*
 * Decides whether recent-file recycling is available from a configuration read through a content
 * provider. checkRecentFileRecycleRusVersion calls parseSysStartupVersion, which fetches the xml
 * column for the sys_startup_v3_config_list filter via queryRusFileContent and returns the text of
 * the first version element; that text is compared numerically with
 * SYS_STARTUP_V3_CONFIG_LIST_VERSION to set isRecentFileRecycleSupported.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object RusUtil {
    private const val TAG = "RusUtil"
    private val romUpdateListUri: Uri =
        Uri.parse("content://com.nearme.romupdate.provider.db/update_list")
    private const val SYS_STARTUP_V3_CONFIG_LIST = "sys_startup_v3_config_list"
    private const val SYS_STARTUP_V3_CONFIG_LIST_VERSION = 2024051401L
    private const val SYS_STARTUP_V3_CONFIG_LIST_VERSION_CONFIG = "version"
    /**
     * Stays false until a check succeeds; a missing or unparsable version leaves the previous
     * value in place.
     */
    var isRecentFileRecycleSupported = false

    /**
     * 检查RUS文件的版本号，判断最近文件回收是否可用
     */
    @JvmStatic
    fun checkRecentFileRecycleRusVersion() {
        parseSysStartupVersion()?.let { sysStartUpVersion ->
            runSafely {
                // A version at or above the threshold enables the flag; one below disables it. A
                // non-numeric string makes toLong throw before the assignment.
                isRecentFileRecycleSupported =
                    sysStartUpVersion.toLong() >= SYS_STARTUP_V3_CONFIG_LIST_VERSION
                DebugLog.d(TAG, "isRecentFileRecycleSupported rus version:$sysStartUpVersion")
            }
        }
    }

    /**
     * 获取rus文件内容
     *
     * @param filterName filterName
     * @return 文件内容
     */
    private fun queryRusFileContent(context: Context, filterName: String?): String? {
        var rusFile: String? = null
        var cr: Cursor? = null
        try {
            // Only the first matching row is read; the filter name is placed inside double quotes
            // in the selection.
            cr = context.contentResolver.query(
                romUpdateListUri, arrayOf("xml"),
                "filtername=\"$filterName\"", null, null
            )
            if (cr != null && cr.moveToFirst()) {
                val index = cr.getColumnIndex("xml")
                rusFile = cr.getString(index)
                DebugLog.d(TAG, "getRusFileContentFromProvider success")
            } else {
                DebugLog.d(TAG, "getRusFileContentFromProvider file is null !!!  filterName=$filterName")
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "getRusFileContentFromProvider", e)
        } finally {
            // The cursor is closed on every path, including after a failed query.
            cr?.close()
        }
        return rusFile
    }

    /**
     * 解析RUS文件，获取其中sysStartup版本号
     *
     * @return 版本号
     */
    private fun parseSysStartupVersion(): String? {
        val rusFile = queryRusFileContent(App.sContext,
            SYS_STARTUP_V3_CONFIG_LIST)
        // A null or blank result skips parsing and returns null.
        if (rusFile.isNullOrBlank().not()) {
            try {
                val xmlPullParserFactory = XmlPullParserFactory.newInstance()
                val xmlPullParser = xmlPullParserFactory.newPullParser()
                xmlPullParser.setInput(StringReader(rusFile))
                var eventType = xmlPullParser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    val nodeName = xmlPullParser.name
                    // Only the first version start tag counts; nextText throws if that element
                    // contains child elements, which lands in the catch and yields null.
                    if (eventType == XmlPullParser.START_TAG && SYS_STARTUP_V3_CONFIG_LIST_VERSION_CONFIG == nodeName) {
                        val content = xmlPullParser.nextText()
                        if (content != null) {
                            return content
                        }
                    }
                    eventType = xmlPullParser.next()
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "parserCorrelationLaunchXmlVersion: " + e.message)
            }
        }
        return null
    }
}

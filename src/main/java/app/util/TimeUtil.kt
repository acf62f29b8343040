/*
 * Formats timestamps and playback durations as display text and compares two timestamps by
 * calendar day, using the default time zone throughout.
 */
package app.util

import android.text.format.DateFormat

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object TimeUtil {

    /**
     * 时间戳转换成：yyyy/M/d + 系统时间格式
     * @param timeMillis 毫秒
     */
    @JvmStatic
    fun formatDateTime(timeMillis: Long): String {
        // The date part is year/month/day with no zero padding, while the time part follows the
        // device's 12 or 24 hour setting.
        val formatter = SimpleDateFormat("yyyy/M/d")
        formatter.timeZone = TimeZone.getDefault()
        val dateStr = formatter.format(Date(timeMillis)).toString()
        val timeStr = DateFormat.getTimeFormat(App.sContext).format(timeMillis)
        return "$dateStr $timeStr"
    }

    /**
     * 判断两个日期, 是否是同一天
     * @param time1 毫秒
     * @param time2 毫秒
     */
    @JvmStatic
    fun isSameDay(time1: Long, time2: Long): Boolean {
        // Each value is formatted to whole seconds and parsed back in the default zone before the
        // calendar comparison; any failure is logged and returns false.
        try {
            val cal1 = Calendar.getInstance()
            val cal2 = Calendar.getInstance()
            val dateFormat1 = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val dateFormat2 = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val time1String = dateFormat1.format(time1)
            val time2String = dateFormat2.format(time2)
            val date1 = dateFormat1.parse(time1String)
            val date2 = dateFormat2.parse(time2String)
            cal1.time = date1
            cal2.time = date2
            return isSameCalendarDay(cal1, cal2)
        } catch (e: Exception) {
            DebugLog.e("TimeUtil", "isSameData", e)
            return false
        }
    }

    /**
     * 判断两个日期, 是否是同一天
     */
    @JvmStatic
    fun isSameCalendarDay(time1: Calendar?, time2: Calendar?): Boolean {
        // Same day means equal era, year and day of year, and a null on either side gives false.
        return time1 != null && time2 != null && time1[Calendar.ERA] == time2[Calendar.ERA] && time1[Calendar.YEAR] == time2[Calendar.YEAR] && time1[Calendar.DAY_OF_YEAR] == time2[Calendar.DAY_OF_YEAR]
    }

    /**
     * 播放时长(毫秒)转时间格式
     * @param duration 毫秒
     */
    @JvmStatic
    fun formatDuration(duration: Long): String {
        val formatter: String
        // 将毫秒转为 hh:mm:ss
        val second = duration / 1000 % 60
        val minute = duration / 1000 / 60 % 60
        val hour = duration / 1000 / 60 / 60
        formatter = if (duration / 1000 >= 60 * 60) { // 时长达到 1 小时
            String.format("%d:%02d:%02d", hour, minute, second)
        } else {
            String.format("%02d:%02d", minute, second)
        }
        return formatter
    }

}

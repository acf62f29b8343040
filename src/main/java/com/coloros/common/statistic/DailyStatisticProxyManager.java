/*
 * Triggers daily statistics when the calendar day has advanced since the last check. init
 * registers a broadcast receiver and runs an immediate check, and each received broadcast repeats
 * the check. A check is posted to the main thread and compares the stored last-check time with
 * now. When the day or year has advanced, it asks each registered proxy to record its statistics.
 */
package com.coloros.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.ArraySet;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoDailyStatisticsProxy;

import java.util.Calendar;
import java.util.Set;
import java.util.function.Supplier;

import com.oplus.smartsidebar.utils.ThreadUtil;

public class DailyStatisticProxyManager {
    private static final String SP_NAME = "DAILY_STATISTIC_RECORD";

    private static final String SP_KEY_LAST_TIME = "last_time";

    private static volatile DailyStatisticProxyManager sInstance;

    private final Set<AbsDailyStatisticProxy> mProxies = new ArraySet<>();

    /**
     * Time source for checks, read once per check.
     */
    private final Supplier<Long> mCurrentTime = System::currentTimeMillis;

    public static DailyStatisticProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (DailyStatisticProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new DailyStatisticProxyManager();
                }
            }
        }
        return sInstance;
    }

    private DailyStatisticProxyManager() {
        addProxy(new CalvoVoDailyStatisticsProxy());
    }

    private void addProxy(AbsDailyStatisticProxy proxy) {
        mProxies.add(proxy);
    }

    private void onStatistic(Context context) {
        mProxies.forEach(proxy -> {
            proxy.onStatistic(context);
        });
    }

    private void checkDateForStatistic(Context context) {
        // Posted to the main handler, so the preference access and proxy calls run on the main
        // thread whichever thread triggered the check.
        ThreadUtil.INSTANCE.getMainHandler().post(() -> {
            try {
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // With no stored time, the default 0 falls in a far earlier year, so the first
                // check on a device fires.
                long lastTime = sp.getLong(SP_KEY_LAST_TIME, 0L);
                Calendar calendarLast = Calendar.getInstance();
                calendarLast.setTimeInMillis(lastTime);
                int yearLast = calendarLast.get(Calendar.YEAR);
                int dayOfYearLast = calendarLast.get(Calendar.DAY_OF_YEAR);
                long currentTime = mCurrentTime.get();
                Calendar calendarCurrent = Calendar.getInstance();
                calendarCurrent.setTimeInMillis(currentTime);
                int yearCurrent = calendarCurrent.get(Calendar.YEAR);
                int dayOfYearCurrent = calendarCurrent.get(Calendar.DAY_OF_YEAR);
                // The current time is stored before the comparison, so each check replaces the
                // reference time even when nothing fires.
                sp.edit().putLong(SP_KEY_LAST_TIME, currentTime).apply();
                // Example: going from day 365 of one year to day 2 of the next fires through the
                // year test; day 40 to day 41 of the same year fires through the day test; a later
                // time on the same day fires neither.
                if (yearCurrent > yearLast) {
                    onStatistic(context);
                    return;
                }
                if (yearCurrent == yearLast && dayOfYearCurrent > dayOfYearLast) {
                    onStatistic(context);
                    return;
                }
            } catch (Exception e) {
                // A failing check is only logged; the receiver stays registered for later
                // broadcasts.
                DebugLog.e(DailyStatisticProxyManager.class.getSimpleName(), "checkDateForStatistic", e);
            }
        });
    }

    private DailyStatisticReceiver mReceiver = new DailyStatisticReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DailyStatisticProxyManager.this.checkDateForStatistic(context);
        }
    };

    public void init(Context context) {
        mReceiver.register(context);
        // The immediate check catches a day change that happened before the receiver was
        // registered.
        checkDateForStatistic(context);
    }
}

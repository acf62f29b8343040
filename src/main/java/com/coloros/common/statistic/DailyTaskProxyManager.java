/*
 * Runs every registered daily statistics proxy once per new calendar day. After init registers the
 * date-change receiver, each broadcast posts a check onto the IO handler. The check compares the
 * stored last-check time with now in the local calendar and, on a later day, calls onStatistic on
 * each proxy. That time lives in a private shared-preferences file and is rewritten on every
 * check.
 */
package com.coloros.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.ArraySet;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoDailyStatisticsProxy;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.Calendar;
import java.util.Set;
import java.util.function.Supplier;

public class DailyTaskProxyManager {
    private static final String TAG = "DailyTaskProxyManager";

    private static final String SP_NAME = "DAILY_STATISTIC_RECORD";
    private static final String SP_KEY_LAST_TIME = "last_time";

    /**
     * An ArraySet, so adding an equal proxy twice keeps one entry; only the constructor fills it.
     */
    private final Set<AbsDailyStatisticProxy> mProxies = new ArraySet<>();
    private final Supplier<Long> mCurrentTime = System::currentTimeMillis;
    private DailyStatisticReceiver mReceiver = new DailyStatisticReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.d(TAG, "onReceive");
            checkDateForDailyTask(context);
        }
    };
    private static volatile DailyTaskProxyManager sInstance;

    private DailyTaskProxyManager() {
        addProxy(new CalvoVoDailyStatisticsProxy());
    }

    private void addProxy(AbsDailyStatisticProxy proxy) {
        mProxies.add(proxy);
    }

    private void checkDateForDailyTask(Context context) {
        ThreadUtil.INSTANCE.getMIOHandler().post(() -> {
            try {
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // A missing key defaults to 0, the epoch, so the very first check finds an earlier
                // year and fires the proxies.
                long spLastTime = sp.getLong(SP_KEY_LAST_TIME, 0);
                Calendar spCalendar = Calendar.getInstance();
                spCalendar.setTimeInMillis(spLastTime);
                int spYear = spCalendar.get(Calendar.YEAR);
                int spDay = spCalendar.get(Calendar.DAY_OF_YEAR);

                long currentMillis = mCurrentTime.get();
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(currentMillis);
                int currentYear = currentCalendar.get(Calendar.YEAR);
                int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);

                // Saved before the comparison, so it advances even when no new day is found or
                // when a proxy later throws.
                sp.edit().putLong(SP_KEY_LAST_TIME, currentMillis).apply();
                // Example: last check on day 365 of one year and now day 1 of the next gives a
                // larger year, so it fires; a clock set back to an earlier day never fires.
                if (currentYear > spYear || (currentYear == spYear && currentDay > spDay)) {
                    onStatistic(context);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "checkDateForDailyTask", e);
            }
        });
    }

    public static DailyTaskProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (DailyTaskProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new DailyTaskProxyManager();
                }
            }
        }
        return sInstance;
    }

    private void onStatistic(Context context) {
        mProxies.forEach(proxy -> proxy.onStatistic(context));
    }

    public void destroy(Context context) {
        mReceiver.unregister(context);
    }

    public void init(Context context) {
        mReceiver.register(context);
    }
}

package com.coloros.common.statistic;

import android.content.Context;

public abstract class AbsDailyStatisticProxy {
    /**
     * Uses the runtime subclass name, so each proxy logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * When changing day, the method will be called. Execute a daily statistics operation.
     */
    public abstract void onStatistic(Context context);
}

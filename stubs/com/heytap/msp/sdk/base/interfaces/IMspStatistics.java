package com.heytap.msp.sdk.base.interfaces;

import com.heytap.msp.bean.StatisticsInfo;

// Stand-in for the service SDK's statistics sink.
public interface IMspStatistics {
    void onStatistics(StatisticsInfo info);
}

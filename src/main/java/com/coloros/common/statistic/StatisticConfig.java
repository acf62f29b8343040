/*
 * Holds the log tag constant for edge panel statistics.
 */
package com.coloros.common.statistic;

public class StatisticConfig {
    public static final String LOG_TAG_EDGE_PANEL = "2027201"; // Edge panel。
}

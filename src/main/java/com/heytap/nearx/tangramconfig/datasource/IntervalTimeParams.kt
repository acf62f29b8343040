/*
 * Holds parsed request timing; every interval is in milliseconds, and the switch is on only when
 * it equals 1.
 */
package com.heytap.nearx.tangramconfig.datasource

data class IntervalTimeParams(
    //离散总开关
    var decentralizedSwitch: Long = 0,
    /** 最短间隔时间 **/
    var intervalRandom: Long = 0,
    /** 最长间隔时间 **/
    var maxInterval: Long = 0,
    /** 离散时间段1 **/
    var discreteTime1: Long = 0,
    /** 离散时间段2 **/
    var discreteTime2: Long = 0
)

package com.heytap.msp.bean;

// Stand-in for the service SDK's statistics record of one request.
public class StatisticsInfo {
    public String traceId;
    public String requestId;
    public String methodName;
    public String baseSdkVersion;
    public String sdkVersion;
    public String bizNo;
    public int code;
    public String message;
    public long duration;
}

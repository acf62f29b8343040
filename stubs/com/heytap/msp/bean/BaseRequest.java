package com.heytap.msp.bean;

// Stand-in for the service SDK's request header: who asks (app id and package), with which SDK
// versions, for which business, under which trace id.
public class BaseRequest {
    private String appId;
    private String appPackageName;
    private String sdkVersion;
    private String baseSdkVersion;
    private String bizNo;
    private String traceId;

    public BaseRequest(String sdkVersion, String baseSdkVersion, String bizNo, String traceId) {
        this.sdkVersion = sdkVersion;
        this.baseSdkVersion = baseSdkVersion;
        this.bizNo = bizNo;
        this.traceId = traceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getBaseSdkVersion() {
        return baseSdkVersion;
    }

    public String getBizNo() {
        return bizNo;
    }

    public String getTraceId() {
        return traceId;
    }
}

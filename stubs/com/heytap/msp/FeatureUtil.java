package com.heytap.msp;

// Stand-in for the service SDK's IPC request envelope: the request class name and its JSON.
public class FeatureUtil {
    private String className;
    private String params;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}

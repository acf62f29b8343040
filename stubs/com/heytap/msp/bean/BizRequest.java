package com.heytap.msp.bean;

// Stand-in for the service SDK's business request: the method asked for, its body, the lowest
// versions of module and service app it needs, and whether it may run without showing anything.
public class BizRequest<R> {
    private final String methodName;
    private final R body;
    private final String appMinVersion;
    private final String moduleMinVersion;
    private boolean silentMode;

    public BizRequest(String methodName, R body, String appMinVersion, String moduleMinVersion) {
        this.methodName = methodName;
        this.body = body;
        this.appMinVersion = appMinVersion;
        this.moduleMinVersion = moduleMinVersion;
    }

    public String getMethodName() {
        return methodName;
    }

    public R getBody() {
        return body;
    }

    public String getAppMinVersion() {
        return appMinVersion;
    }

    public String getModuleMinVersion() {
        return moduleMinVersion;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }
}

package com.heytap.msp.bean;

import java.util.UUID;

// Stand-in for the service SDK's request envelope: an id, the header and the business request.
public class Request {
    private final String requestId = UUID.randomUUID().toString();
    private final BaseRequest baseRequest;
    private final BizRequest<?> bizRequest;

    public Request(BaseRequest baseRequest, BizRequest<?> bizRequest) {
        this.baseRequest = baseRequest;
        this.bizRequest = bizRequest;
    }

    public String getRequestId() {
        return requestId;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public BizRequest getBizRequest() {
        return bizRequest;
    }

    @Override
    public String toString() {
        return "Request{id=" + requestId + ", method=" + (bizRequest == null ? null : bizRequest.getMethodName()) + "}";
    }
}

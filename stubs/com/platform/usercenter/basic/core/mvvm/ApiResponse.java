package com.platform.usercenter.basic.core.mvvm;

// Stand-in for the user-centre base library's wrapper of an http answer body.
public class ApiResponse<T> {
    public final T body;

    public ApiResponse(T body) {
        this.body = body;
    }
}

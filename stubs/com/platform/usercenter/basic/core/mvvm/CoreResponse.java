package com.platform.usercenter.basic.core.mvvm;

// Stand-in for the user-centre base library's server answer: a code and message, the data on
// success, and an error record on failure.
public class CoreResponse<T> {
    public int code;
    public String message;
    public T data;
    public ErrorResp error;

    public static <T> CoreResponse<T> success(T data) {
        CoreResponse<T> response = new CoreResponse<>();
        response.data = data;
        return response;
    }

    public static <T> CoreResponse<T> error(int code, String message) {
        CoreResponse<T> response = new CoreResponse<>();
        response.code = code;
        response.message = message;
        response.error = new ErrorResp(code, message);
        return response;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public ErrorResp getError() {
        return error;
    }

    public static class ErrorResp {
        public final int code;
        public final String message;

        public ErrorResp(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}

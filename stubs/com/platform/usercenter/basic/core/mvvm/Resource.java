package com.platform.usercenter.basic.core.mvvm;

import java.util.Objects;

// Stand-in for the user-centre base library's Resource: a loading, success or error state with its
// data, and for an error the code and message.
public class Resource<T> {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_LOADING = 2;

    public final int status;
    public final int code;
    public final String message;
    public final T data;

    private Resource(int status, int code, String message, T data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(STATUS_SUCCESS, 0, null, data);
    }

    public static <T> Resource<T> error(int code, String message, T data) {
        return new Resource<>(STATUS_ERROR, code, message, data);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(STATUS_LOADING, 0, null, data);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Resource)) {
            return false;
        }
        Resource<?> other = (Resource<?>) o;
        return status == other.status && code == other.code && Objects.equals(message, other.message)
                && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, code, message, data);
    }
}

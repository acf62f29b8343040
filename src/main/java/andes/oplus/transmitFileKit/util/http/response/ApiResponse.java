/*
 * A generic reply wrapper whose data type T is chosen by each request. toString leaves out data,
 * so logging a reply shows only its code and message.
 */
package andes.oplus.transmitFileKit.util.http.response;

import androidx.annotation.Keep;

/**
 * Every transfer server reply: a code (200 is success), a message and the data.
 */
@Keep
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", msg='" + msg + "'}";
    }
}

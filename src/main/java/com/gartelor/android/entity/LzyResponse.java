package com.gartelor.android.entity;

/**
 * The envelope of every API answer: code 200 means success, msg explains a failure, data is the
 * payload.
 */
public class LzyResponse<T> {

    public int code;
    public String msg;
    public T data;

    public boolean isOk() {
        return code == 200;
    }
}

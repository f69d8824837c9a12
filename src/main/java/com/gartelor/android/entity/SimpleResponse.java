/*
 * Carries only a code and a message, and can copy both into a fresh LzyResponse.
 */
package com.gartelor.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleResponse implements Serializable {

    private static final long serialVersionUID = -1477609349345966116L;
    /**
     * Gson accepts either "code" or the alternate key when parsing, but writes only "code".
     */
    @SerializedName(alternate = {"CEC2C9C8"}, value = "code")
    public int code; //错误码
    @SerializedName(alternate = {"C0DECA"}, value = "msg")
    public String msg; //提示信息

    public LzyResponse toLzyResponse() {
        LzyResponse response = new LzyResponse<>();
        response.code = code;
        response.msg = msg;
        return response;
    }
}

/* Stands in for the app's server: a failure answered as {"code":code,"msg":msg,"data":null}. */
package com.gartelor.android.stub.server;

public final class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}

/* Stand-in for OkGo 3's AbsCallback (library not served): what a request reports to. onStart runs
 * on the main thread before the call is built; convertResponse off it; the rest on it. */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}

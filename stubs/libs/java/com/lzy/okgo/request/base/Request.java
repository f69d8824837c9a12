/* Stand-in for OkGo 3's Request (library not served): collects url, tag, params, headers and cache
 * mode, then runs the call on OkHttp 3 and reports to an AbsCallback. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    /** Earlier successful responses by cache key: head (no body), content type, body bytes. */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    protected final String url;
    protected final String method;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private Object tag;
    private CacheMode cacheMode;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    public R params(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) params(e.getKey(), e.getValue());
        }
        return (R) this;
    }

    public R headers(String key, String value) {
        if (value == null) headers.remove(key);
        else headers.put(key, value);
        return (R) this;
    }

    public R cacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return (R) this;
    }

    /** Builds the body; params it does not send go on the query of {@code query}. */
    protected RequestBody body(HttpUrl.Builder query) {
        for (Map.Entry<String, String> e : params.entrySet()) query.addQueryParameter(e.getKey(), e.getValue());
        return null;
    }

    protected String cacheKey(okhttp3.Request request) {
        return request.method() + " " + request.url() + " " + params;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable start = () -> {
            callback.onStart(this);
            send(callback, main);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else main.post(start);
    }

    private void send(final AbsCallback<T> callback, final Handler main) {
        okhttp3.Request request;
        try {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            RequestBody body = body(query);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(query.build()).method(method, body).tag(tag);
            for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
            request = builder.build();
        } catch (RuntimeException e) {
            deliver(main, callback, null, null, e, false);
            return;
        }
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        final String key = cacheMode == CacheMode.IF_NONE_CACHE_REQUEST ? cacheKey(request) : null;
        // Unlike OkGo, which keeps its cache in its own database so it outlasts the process, this
        // stub keeps cached responses only in a static in-memory map that is gone when the process
        // ends.
        final Object[] cached = key == null ? null : CACHE.get(key);
        if (cached != null) {
            client.dispatcher().executorService().execute(() -> convert(callback, main, null,
                    withBody((okhttp3.Response) cached[0], (MediaType) cached[1], (byte[]) cached[2]), null, true));
            return;
        }
        final Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(main, callback, call, null, e, false);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                convert(callback, main, call, response, key, false);
            }
        });
    }

    private static okhttp3.Response withBody(okhttp3.Response head, MediaType type, byte[] bytes) {
        return head.newBuilder().body(ResponseBody.create(type, bytes)).build();
    }

    /** Off the main thread: checks the status, converts, keeps the response under storeKey if given. */
    private void convert(AbsCallback<T> callback, Handler main, Call call, okhttp3.Response raw,
                         String storeKey, boolean fromCache) {
        try {
            if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
            okhttp3.Response response = raw;
            Object[] entry = null;
            if (storeKey != null) {
                MediaType type = raw.body().contentType();
                byte[] bytes = raw.body().bytes();
                entry = new Object[]{raw.newBuilder().body(null).build(), type, bytes};
                response = withBody(raw, type, bytes);
            }
            T body = callback.convertResponse(response);
            if (entry != null) CACHE.put(storeKey, entry);
            deliver(main, callback, call, body, null, fromCache);
        } catch (Throwable e) {
            deliver(main, callback, call, null, e, false);
        } finally {
            raw.close();
        }
    }

    private void deliver(Handler main, AbsCallback<T> callback, Call call, T body, Throwable error,
                         boolean fromCache) {
        main.post(() -> {
            if (call != null && call.isCanceled()) return;
            if (error != null) callback.onError(Response.error(error));
            else if (fromCache) callback.onCacheSuccess(Response.success(body));
            else callback.onSuccess(Response.success(body));
        });
    }
}

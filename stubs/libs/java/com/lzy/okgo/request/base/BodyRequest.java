/* Stand-in for OkGo 3's BodyRequest (library not served): a request that may carry a body, either
 * a JSON string, a form of its params, or a multipart form when it has files or is marked so. */
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final LinkedHashMap<String, File> files = new LinkedHashMap<>();
    private String json;
    private boolean multipart;

    protected BodyRequest(String url, String method) {
        super(url, method);
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R isMultipart(boolean multipart) {
        this.multipart = multipart;
        return (R) this;
    }

    public R params(String key, File file) {
        if (key != null && file != null) files.put(key, file);
        return (R) this;
    }

    /** Params go in the body, except with a JSON body or on a DELETE without files: then on the query. */
    @Override
    protected RequestBody body(HttpUrl.Builder query) {
        if (json != null || ("DELETE".equals(method) && !multipart && files.isEmpty())) {
            super.body(query);
            return json == null ? null : RequestBody.create(JSON, json);
        }
        if (multipart || !files.isEmpty()) {
            if (params.isEmpty() && files.isEmpty()) return RequestBody.create(null, new byte[0]);
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) form.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : files.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                form.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.get(type == null ? "application/octet-stream" : type), file));
            }
            return form.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        return form.build();
    }

    @Override
    protected String cacheKey(okhttp3.Request request) {
        return super.cacheKey(request) + " " + files + " " + json;
    }
}

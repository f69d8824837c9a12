/* Stand-in for OkGo 3's DeleteRequest (library not served): an HTTP DELETE; params go on the query,
 * a JSON string (upJson) or files make its body. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class DeleteRequest<T> extends BodyRequest<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}

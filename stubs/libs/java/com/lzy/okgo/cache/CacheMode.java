/* Stand-in for OkGo 3's CacheMode (library not served). IF_NONE_CACHE_REQUEST: answer from the
 * in-memory cache of an earlier successful response to the same request, else fetch and keep it. */
package com.lzy.okgo.cache;

public enum CacheMode {
    IF_NONE_CACHE_REQUEST
}

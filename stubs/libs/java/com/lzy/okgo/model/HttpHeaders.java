/* Stand-in for OkGo 3's HttpHeaders (library not served): an ordered set of header names and values. */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
    }
}

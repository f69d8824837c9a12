/*
 * Wraps one page of results as a list; isEmpty passes that list to Common.isNull.
 */
package com.gartelor.android.entity;

import com.gartelor.android.util.Common;

import java.util.List;

public class PageInfo<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public boolean isEmpty() {
        return Common.isNull(list);
    }


}

/*
 * A section row for BaseRecyclerViewAdapterHelper lists, holding either a header string or one
 * PinYinCallback item.
 */
package com.gartelor.android.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class PinYinSectionEntity<T extends  PinYinCallback> extends SectionEntity<T> {

    public PinYinSectionEntity(String header) {
        super(true, header);
    }

    public PinYinSectionEntity(T t) {
        super(t);
    }

}

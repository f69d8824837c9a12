/*
 * An adapter item that pairs a view type number with an arbitrary payload object.
 */
package com.gartelor.android.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SimpleMultiItemEntity implements MultiItemEntity {

    private int itemType;
    private Object object;

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * itemType comes first and is the value getItemType reports to the adapter.
     */
    public SimpleMultiItemEntity(int itemType, Object o) {
        this.object = o;
        this.itemType = itemType;
    }

}

/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (library not served): a row that
   names its own view type. */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

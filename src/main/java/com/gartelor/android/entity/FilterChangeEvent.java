package com.gartelor.android.entity;

/**
 * Posted when a saved filter changes; filterType is FilterActivity.RESUME or JOB.
 */
public class FilterChangeEvent {
    private final int filterType;

    public FilterChangeEvent(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }
}

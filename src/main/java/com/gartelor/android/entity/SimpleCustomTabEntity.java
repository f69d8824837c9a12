/*
 * Supplies a title to a tab layout tab. Both icon getters return 0, which is no drawable resource,
 * so the tab shows text only.
 */
package com.gartelor.android.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab: no icons.
 */
public class SimpleCustomTabEntity implements CustomTabEntity {
    private final String tabTitle;

    public SimpleCustomTabEntity(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    @Override
    public String getTabTitle() {
        return tabTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}

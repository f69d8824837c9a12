/*
 * Holds a medal count, a list of MedalInfo and a show flag; nothing here ties medalCount to the
 * list's size.
 */
package com.gartelor.android.entity;

import java.util.List;

public class MedalWrapperInfo {
    private int medalCount;

    public int getMedalCount() {
        return medalCount;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    public List<MedalInfo> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<MedalInfo> medalList) {
        this.medalList = medalList;
    }

    private List<MedalInfo> medalList;


    public boolean isShowMedal() {
        return isShowMedal;
    }

    /**
     * Read-only, unlike the count and list, which have setters.
     */
    private boolean isShowMedal;

}

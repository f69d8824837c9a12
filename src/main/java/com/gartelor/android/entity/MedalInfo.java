/*
 * Holds one medal's name and count, both with getters and setters.
 */
package com.gartelor.android.entity;

public class MedalInfo {
    private int count;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    private String medalName;



}

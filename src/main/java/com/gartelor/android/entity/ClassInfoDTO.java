/*
 * Holds one class entry's title and a finished flag, with getters only.
 */
package com.gartelor.android.entity;

public class ClassInfoDTO {
    private String classTitle;
    private boolean isFinish;

    public String getClassTitle() {
        return classTitle;
    }

    public boolean isIsFinish() {
        return isFinish;
    }
}

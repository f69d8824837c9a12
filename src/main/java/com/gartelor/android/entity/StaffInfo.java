package com.gartelor.android.entity;

import java.io.Serializable;

/**
 * A company employee; Serializable because it is passed in Intents. joinFlag 1 marks a staff
 * member chosen to join a course.
 */
public class StaffInfo implements PinYinCallback, Serializable {
    private String userId;
    private String name;
    private String phone;
    private int joinFlag;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    @Override
    public String getPyIndexName() {
        return name;
    }
}

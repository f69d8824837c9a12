/*
 * Holds one job entry as strings: id, company name, start and end times, and position name. id has
 * no setter, so an instance made with the default constructor keeps a null id. The other four
 * fields are edited through their setters. Times are kept as text, in whatever form the caller
 * writes.
 */
package com.gartelor.android.entity;

import java.io.Serializable;

/**
 * One job in a resume; Serializable because the edit screen receives it in an Intent.
 */
public class WorkExperienceDTO implements Serializable {
    private String id;
    private String companyName;
    private String startTime;
    private String endTime;
    private String positionName;

    public String getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}

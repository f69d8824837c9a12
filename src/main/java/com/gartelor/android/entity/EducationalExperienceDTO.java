/*
 * Holds one school entry as strings: id, school name, start and end times, and major courses. id
 * has no setter, so an instance made with the default constructor keeps a null id. The other four
 * fields are edited through their setters. Times are kept as text, in whatever form the caller
 * writes.
 */
package com.gartelor.android.entity;

import java.io.Serializable;

/**
 * One school in a resume; Serializable because the edit screen receives it in an Intent.
 */
public class EducationalExperienceDTO implements Serializable {
    private String id;
    private String schoolName;
    private String startTime;
    private String endTime;
    private String majorCourses;

    public String getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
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

    public String getMajorCourses() {
        return majorCourses;
    }

    public void setMajorCourses(String majorCourses) {
        this.majorCourses = majorCourses;
    }
}

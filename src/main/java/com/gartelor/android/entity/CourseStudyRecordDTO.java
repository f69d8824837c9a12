/*
 * Holds a course title and its study percentage, the percentage kept as a String.
 */
package com.gartelor.android.entity;

public class CourseStudyRecordDTO {
    private String courseTitle;
    private String studyPercent;

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getStudyPercent() {
        return studyPercent;
    }
}

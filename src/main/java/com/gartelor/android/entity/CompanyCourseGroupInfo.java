package com.gartelor.android.entity;

import java.util.List;

/**
 * A company's course group. courses is filled locally when the group is expanded.
 */
public class CompanyCourseGroupInfo {
    private String groupId;
    private String groupTitle;
    private List<CourseInfoDTO> courses;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public List<CourseInfoDTO> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseInfoDTO> courses) {
        this.courses = courses;
    }
}

/*
 * Groups a course page's data: a list of CategoryInfo entries each typed with CourseInfoDTO, and a
 * list of PersonDetailInfo teacher entries; both lists have getters and setters.
 */
package com.gartelor.android.entity;

import java.util.List;

public class CoursePageInfoDTO {
    private List<CategoryInfo<CourseInfoDTO>> courseListWithCategoryBo;
    private List<PersonDetailInfo> teacherVoList;

    public List<CategoryInfo<CourseInfoDTO>> getCourseListWithCategoryBo() {
        return courseListWithCategoryBo;
    }

    public void setCourseListWithCategoryBo(List<CategoryInfo<CourseInfoDTO>> courseListWithCategoryBo) {
        this.courseListWithCategoryBo = courseListWithCategoryBo;
    }

    public List<PersonDetailInfo> getTeacherVoList() {
        return teacherVoList;
    }

    public void setTeacherVoList(List<PersonDetailInfo> teacherVoList) {
        this.teacherVoList = teacherVoList;
    }
}

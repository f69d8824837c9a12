/*
 * Holds one chapter group: a list of CourseExamSecondaryInfo nodes and an int finish flag, both
 * readable and writable through getters and setters.
 */
package com.gartelor.android.entity;

import java.util.List;

public class CourseExamChapterInfo {

    private List<CourseExamSecondaryInfo> courseChapterTree;

    private int finishFlag;

    public List<CourseExamSecondaryInfo> getCourseChapterTree() {
        return courseChapterTree;
    }

    public void setCourseChapterTree(List<CourseExamSecondaryInfo> courseChapterTree) {
        this.courseChapterTree = courseChapterTree;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

}

/*
 * Wraps a settable list of CourseExamChapterInfo chapters, the top of the exam chapter structure.
 */
package com.gartelor.android.entity;

import java.util.List;

public class CourseExamInfo {
    private List<CourseExamChapterInfo> chapters;

    public List<CourseExamChapterInfo> getChapters() {
        return chapters;
    }

    public void setChapters(List<CourseExamChapterInfo> chapters) {
        this.chapters = chapters;
    }
}

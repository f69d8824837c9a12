package com.gartelor.android.entity;

import java.util.List;

/**
 * A chapter of a course tree and its sections (thirds).
 */
public class CourseExamSecondaryInfo {
    private String chapterNo;
    private String chapterTitle;
    private List<CourseExamThirdInfo> thirds;

    public String getChapterNo() {
        return chapterNo;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public List<CourseExamThirdInfo> getThirds() {
        return thirds;
    }
}

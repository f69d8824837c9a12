/*
 * Wraps one CourseExamThirdInfo chapter record as an event object; the constructor sets it and a
 * setter can replace it later.
 */
package com.gartelor.android.entity;

public class ChapterSkillNotifyEvent {
    private CourseExamThirdInfo thirdInfo;

    public ChapterSkillNotifyEvent(CourseExamThirdInfo info) {
        thirdInfo = info;
    }

    public CourseExamThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(CourseExamThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

}

/*
 * Wraps one CourseExamThirdInfo chapter record in an event object, set in the constructor and
 * replaceable through its setter.
 */
package com.gartelor.android.entity;

public class ChapterTheoryNotifyEvent {
    private CourseExamThirdInfo thirdInfo;

    public ChapterTheoryNotifyEvent(CourseExamThirdInfo info) {
        thirdInfo = info;
    }

    public CourseExamThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(CourseExamThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

}

/*
 * Describes one chapter: its number, title, course id, chapter id, an int finish flag and its
 * videos. Number, title, course id and finish flag have setters, while chapterId and the video
 * list can only be read.
 */
package com.gartelor.android.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseExamThirdInfo {
    private String chapterNo;
    private String chapterTitle;
    private String courseId;

    public String getChapterNo() {
        return chapterNo;
    }

    public void setChapterNo(String chapterNo) {
        this.chapterNo = chapterNo;
    }


    public List<CourseVideoInfo> getVideos() {
        return videos;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

    private int finishFlag;

    /**
     * Gson maps the JSON key "classList" to this field, so renaming the field keeps the JSON key
     * but changing the annotation does not.
     */
    @SerializedName("classList")
    private List<CourseVideoInfo> videos;

    public String getChapterId() {
        return chapterId;
    }

    private String chapterId;
}

/*
 * Describes one video entry of a chapter: title, URL, class id, finish flag and a first flag.
 */
package com.gartelor.android.entity;

import com.google.gson.annotations.SerializedName;

public class CourseVideoInfo {
    /**
     * Gson reads JSON "classTitle" into title and "videoUrl" into url, so the JSON keys differ
     * from the field names.
     */
    @SerializedName("classTitle")
    private String title;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @SerializedName("videoUrl")
    private String url;

    public String getClassId() {
        return classId;
    }

    private String classId;

    public int getFinishFlag() {
        return finishFlag;
    }

    private int finishFlag;

    public boolean isFirst() {
        return isFirst;
    }

    private boolean isFirst;
}

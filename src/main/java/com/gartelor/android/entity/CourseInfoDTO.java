/*
 * Describes one course for display: titles, description, cover image and video URL, the source's
 * id, name and avatar, like, view and collection counts, study progress, a class list and three
 * boolean flags. Values are read through getters only; getCourseTypeName is the one getter that
 * reshapes its field.
 */
package com.gartelor.android.entity;

import android.text.TextUtils;

import java.util.List;

public class CourseInfoDTO {
    /**
     * Counts are kept as Strings, while studyPercent is an int.
     */
    private String collectionCount;
    private String descr;
    private String classId;
    private String courseCompanyId;
    private boolean isCollection;
    private boolean isFirst;
    private boolean isLike;

    private String classContent;
    private String videoUrl;
    private List<ClassInfoDTO> classList;
    /**
     * An int here, though CourseStudyRecordDTO holds its studyPercent as a String.
     */
    private int studyPercent;
    private String courseTitle;
    private String courseSubTitle;
    private String courseId;

    /**
     * An int code, kept apart from the string fromId and fromName.
     */
    private int courseFrom;

    private String imageUrl;
    private String fromName;
    private String likeCount;

    public String getCollectionCount() {
        return collectionCount;
    }

    public String getDescr() {
        return descr;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseCompanyId() {
        return courseCompanyId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLike() {
        return isLike;
    }

    public String getClassContent() {
        return classContent;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<ClassInfoDTO> getClassList() {
        return classList;
    }

    public int getStudyPercent() {
        return studyPercent;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getCourseSubTitle() {
        return courseSubTitle;
    }

    public int getCourseType() {
        return courseType;
    }

    /**
     * Removes every occurrence of "课程" from the type name, e.g. "专业课程" gives "专业"; null or empty
     * names are returned as they are, so replace is never called on null.
     */
    public String getCourseTypeName() {
        if (!TextUtils.isEmpty(courseTypeName)) {
            return courseTypeName.replace("课程", "");
        }
        return courseTypeName;
    }

    private int courseType;
    private String courseTypeName;

    public int getCourseFrom() {
        return courseFrom;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFromName() {
        return fromName;
    }


    public String getLikeCount() {
        return likeCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    private String viewCount;


    public String getCourseId() {
        return courseId;
    }


    private String fromId;
    private String fromAvatar;





    public String getFromId() {
        return fromId;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }
}

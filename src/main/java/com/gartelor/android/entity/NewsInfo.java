/*
 * Holds one news item: id, title, synopsis, content, list picture, int type, deletion flag and
 * release time, read through getters only.
 */
package com.gartelor.android.entity;

/**
 * 新闻模型
 */
public class NewsInfo {
    private String content;

    public String getContent() {
        return content;
    }

    public String getListPicture() {
        return listPicture;
    }

    public String getId() {
        return id;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * The deletion flag is an int, not a boolean.
     */
    public int getIsDel() {
        return isDel;
    }

    public String getReleaseAt() {
        return releaseAt;
    }

    private String listPicture;
    private String id;
    private String synopsis;
    private String title;
    private int type;
    private int isDel;
    private String releaseAt;

}

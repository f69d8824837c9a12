/*
 * A label text plus an optional tag object set by the caller; content is read from the JSON key
 * "title".
 */
package com.gartelor.android.entity;

import com.google.gson.annotations.SerializedName;

public class TagInfo {

    @SerializedName("title")
    private String content;

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public TagInfo(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * The tag can be given here or later through setTag; the one-argument constructor leaves it
     * null.
     */
    public TagInfo(String content, Object tag) {
        this.content = content;
        this.tag = tag;
    }

    private String imageUrl;

}

/*
 * Holds one banner: an id, an int type, a links string and separate app and web image values, all
 * read-only.
 */
package com.gartelor.android.entity;

public class BannerInfo {
    private String appImg;
    private String id;
    private String links;
    private int type;
    private String webImg;

    public String getAppImg() {
        return appImg;
    }

    public String getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public int getType() {
        return type;
    }

    public String getWebImg() {
        return webImg;
    }
}

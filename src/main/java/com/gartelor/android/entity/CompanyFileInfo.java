package com.gartelor.android.entity;

/**
 * A file of a company's album; type is "photo" or "video".
 */
public class CompanyFileInfo {
    private String path;
    private String type;

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}

/*
 * Describes one video record: id, owner user id, cover, path, file size, remark, creation time and
 * an int audit flag; it implements Serializable and has getters only.
 */
package com.gartelor.android.entity;

import java.io.Serializable;

public class CompatVideoDTO implements Serializable {
private int auditFlag;
    private String createdAt;
    private String cover;
    private String path;
    /**
     * The size is a String, not a number.
     */
    private String fileSize;
    private String remark;
    private String id;
    private String userId;

    public int getAuditFlag() {
        return auditFlag;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCover() {
        return cover;
    }

    public String getPath() {
        return path;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getRemark() {
        return remark;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}

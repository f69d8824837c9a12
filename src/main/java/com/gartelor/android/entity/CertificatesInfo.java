package com.gartelor.android.entity;

import java.util.List;

/**
 * A certificate. From the server it carries its images in pathList; one built from a picked file
 * holds that file in filePath and is local until uploaded.
 */
public class CertificatesInfo {
    private String id;
    private String type;
    private String fileName;
    private String fileSize;
    private String filePath;
    private List<String> pathList;
    private transient boolean isLocal;

    public CertificatesInfo(String filePath) {
        this(filePath, null);
    }

    public CertificatesInfo(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isLocal = true;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}

package com.gartelor.android.entity;

/**
 * The uploaded resume file. fileSize is text, like the other file sizes.
 */
public class AttachmentResumeDTO {
    private String fileName;
    private String fileSize;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }
}

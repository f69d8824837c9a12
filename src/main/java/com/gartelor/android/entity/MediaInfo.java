/*
 * Describes one media entry: a path, an image-or-video flag and a remote flag, or a placeholder
 * entry for adding new media.
 */
package com.gartelor.android.entity;

public class MediaInfo {
    private boolean isAddImageType;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public boolean isImageType() {
        return isImageType;
    }

    /**
     * 图片 true、视频false
     */
    private boolean isImageType;

    private String mediaPath;
    private boolean isRemote=false;


    /**
     * Placeholder: isAddImageType is true and the path stays null.
     */
    public MediaInfo() {
        isAddImageType = true;
    }

    /**
     * Defaults to an image that is not remote.
     */
    public MediaInfo(String path) {
        this(path, true);
    }

    public MediaInfo(String path, boolean isImageType) {
        this(path, isImageType, false);
    }

    /**
     * Every constructor that takes a path clears isAddImageType.
     */
    public MediaInfo(String path, boolean isImageType, boolean isRemote) {
        mediaPath = path;
        this.isImageType = isImageType;
        isAddImageType = false;
        this.isRemote=isRemote;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public boolean isAddImageType() {
        return isAddImageType;
    }
}

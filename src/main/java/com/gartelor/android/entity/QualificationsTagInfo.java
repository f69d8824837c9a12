/*
 * Groups PersonnelTagDTOs under a title, together with their shared type. All three fields are set
 * once in the constructor. The list is stored as passed rather than copied, so later changes to it
 * show through getTags.
 */
package com.gartelor.android.entity;

import java.util.List;

/**
 * A titled group of tags of one type.
 */
public class QualificationsTagInfo {
    private String title;
    private List<PersonnelTagDTO> tags;
    private int type;

    public QualificationsTagInfo(String title, List<PersonnelTagDTO> tags, int type) {
        this.title = title;
        this.tags = tags;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public List<PersonnelTagDTO> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }
}

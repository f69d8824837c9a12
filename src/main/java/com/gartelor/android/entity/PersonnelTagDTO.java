package com.gartelor.android.entity;

/**
 * A qualification tag of a person. type groups it (1 学历证书 … 5 荣誉证书, else 工作经验); isLit is
 * whether the person holds it, isShow whether it is shown on the resume. isChecked is local state.
 */
public class PersonnelTagDTO {
    private String id;
    private int type;
    private String name;
    private String descr;
    private boolean isLit;
    private boolean isShow;
    private transient boolean isChecked;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public boolean isLit() {
        return isLit;
    }

    public boolean isIsShow() {
        return isShow;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}

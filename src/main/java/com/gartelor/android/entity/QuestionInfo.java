package com.gartelor.android.entity;

import com.gartelor.android.util.Common;

import java.util.ArrayList;
import java.util.List;

public class QuestionInfo {
    private int type;
    private String title;
    private int score;
    private int id;
    private List<AnswerInfo> answerItem;
    private boolean isTrue;

    /**
     * 选中
     */
    public ArrayList<String> getChooseUUIDs() {
        return chooseUUIDs;
    }

    /**
     * Copies the IDs into the held list instead of keeping the caller's list. A fresh list is
     * held first, so when Common.isNull(uuids) holds the selection simply ends up empty, and the
     * list from getChooseUUIDs can be passed back.
     */
    public void setChooseUUIDs(ArrayList<String> uuids) {
        if (null != this.chooseUUIDs) {
            this.chooseUUIDs = new ArrayList<>();
        }
        if (!Common.isNull(uuids)) {
            if (null == this.chooseUUIDs) {
                this.chooseUUIDs = new ArrayList<>();
            }
            this.chooseUUIDs.addAll(uuids);
        }


    }

    private ArrayList<String> chooseUUIDs;

    public boolean isIsTrue() {
        return isTrue;
    }

    public int getScore() {
        return score;
    }

    public List<AnswerInfo> getAnswerItem() {
        return answerItem;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}

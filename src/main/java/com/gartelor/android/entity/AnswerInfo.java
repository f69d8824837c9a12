/*
 * Holds one answer option: its text, its key, a uuid and two flags read as chosen and correct, all
 * exposed through getters only.
 */
package com.gartelor.android.entity;

public class AnswerInfo {

    private String answer;
    private String answerKey;
    private boolean isChoose;
    private boolean isTrue;

    private String uuid;


    public String getAnswerKey() {
        return answerKey;
    }

    public boolean isIsTrue() {
        return isTrue;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isIsChoose() {
        return isChoose;
    }

    public String getUuid() {
        return uuid;
    }
}

/*
 * Holds one exercise result: id, state, chapter id, creation time, score, full score and the list
 * of questions, all read-only.
 */
package com.gartelor.android.entity;

import java.util.List;

public class CourseExercisesInfoDTO {
    private String createdAt;
    /**
     * score and fullScore are Strings, while id and state are ints.
     */
    private String score;
    private List<QuestionInfo> question;
    private String chapterId;
    private String fullScore;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getScore() {
        return score;
    }

    public List<QuestionInfo> getQuestion() {
        return question;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getFullScore() {
        return fullScore;
    }

    public int getId() {
        return id;
    }


    private int id;
    private int state;

    public int getState() {
        return state;
    }
}

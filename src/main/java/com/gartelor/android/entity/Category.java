/*
 * Serializable id-and-title pair that CategoryInfo builds on. Both fields are set only in the
 * constructor and have no setters, so a category cannot change once built.
 */
package com.gartelor.android.entity;

import java.io.Serializable;

/**
 * A category by id and title.
 */
public class Category implements Serializable {
    private String categoryId;
    private String categoryTitle;

    public Category(String categoryId, String categoryTitle) {
        this.categoryId = categoryId;
        this.categoryTitle = categoryTitle;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }
}

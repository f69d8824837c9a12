/*
 * Adds a list of items of type T to a Category. The constructor leaves categoryData null until
 * setCategoryData is called, so readers must allow for null.
 */
package com.gartelor.android.entity;

import java.util.List;

/**
 * A category with its items (courses, or sub-categories).
 */
public class CategoryInfo<T> extends Category {
    private List<T> categoryData;

    public CategoryInfo(String categoryId, String categoryTitle) {
        super(categoryId, categoryTitle);
    }

    public List<T> getCategoryData() {
        return categoryData;
    }

    public void setCategoryData(List<T> categoryData) {
        this.categoryData = categoryData;
    }
}

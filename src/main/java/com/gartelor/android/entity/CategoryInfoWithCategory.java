package com.gartelor.android.entity;

/**
 * A course category with its sub-categories; passed to CourseListFragment as an argument.
 */
public class CategoryInfoWithCategory extends CategoryInfo<Category> {

    public CategoryInfoWithCategory(String categoryId, String categoryTitle) {
        super(categoryId, categoryTitle);
    }
}

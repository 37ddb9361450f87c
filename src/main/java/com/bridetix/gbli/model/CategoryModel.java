/*
 * A plain holder for one category's id, name, description, thumbnail and status, all kept as
 * strings with no checks or conversion.
 */
package com.bridetix.gbli.model;

public class CategoryModel {
    /**
     * This field's name starts upper-case, unlike the others; its accessors are still
     * getCategoryId and setCategoryId.
     */
    String CategoryId;
    String categoryName;
    String categoryDescription;
    String categoryThumbnail;
    String categoryStatus;


    /**
     * Leaves every field null so that it can be filled through the setters.
     */
    public CategoryModel() {
    }

    /**
     * Sets all five fields at once, in parameter order.
     */
    public CategoryModel(String categoryId, String categoryName, String categoryDescription, String categoryThumbnail, String categoryStatus) {
        CategoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryDescription = categoryDescription;
        this.categoryThumbnail = categoryThumbnail;
        this.categoryStatus = categoryStatus;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public String getCategoryThumbnail() {
        return categoryThumbnail;
    }

    public void setCategoryThumbnail(String categoryThumbnail) {
        this.categoryThumbnail = categoryThumbnail;
    }

    public String getCategoryStatus() {
        return categoryStatus;
    }

    public void setCategoryStatus(String categoryStatus) {
        this.categoryStatus = categoryStatus;
    }
}

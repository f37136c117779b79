/*
 * Collects the categories of one category list response. kind and eTag are stored as given, and
 * each addCategory call appends to a list in call order.
 */
package com.taldavex.smarttrend.model.youtube;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube video category list (videoCategories.list).
 */
public class Categories extends BaseData {
    private String kind;
    private String eTag;
    /**
     * Created empty with the object, so addCategory works without any setter call first.
     */
    private List<Category> categories = new ArrayList<>();

    public Categories() {
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public void addCategory(Category category) {
        categories.add(category);
    }
}

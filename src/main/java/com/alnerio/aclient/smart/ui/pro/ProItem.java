/*
 * Groups procedures under one title; the list starts empty and grows through addProSubItem.
 */
package com.alnerio.aclient.smart.ui.pro;

import java.util.ArrayList;
import java.util.List;

/**
 * A procedure category with its procedures.
 */
public class ProItem {
    private String title;
    private List<ProSubItem> psitems = new ArrayList<ProSubItem>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list, so changes made by callers show up here. Items stay in insertion
     * order, and duplicates are allowed.
     */
    public List<ProSubItem> getPsitems() {
        return psitems;
    }

    public void addProSubItem(ProSubItem item) {
        psitems.add(item);
    }
}

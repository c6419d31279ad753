package com.alnerio.aclient.smart.ui.pro;

/**
 * One procedure: title and id in the lists, content, picture and web address in the detail.
 * toString gives the title for the search list.
 */
public class ProSubItem {
    private String title;
    private String id;
    private String content;
    private String imageurl;
    private String wepurl;

    public ProSubItem() {
    }

    public ProSubItem(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getWepurl() {
        return wepurl;
    }

    public void setWepurl(String wepurl) {
        this.wepurl = wepurl;
    }

    @Override
    public String toString() {
        return title;
    }
}

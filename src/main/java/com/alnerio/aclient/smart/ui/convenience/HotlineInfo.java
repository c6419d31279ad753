/*
 * Mutable pair of a hotline's title and phone number, stored as given.
 */
package com.alnerio.aclient.smart.ui.convenience;

/**
 * 便民热线的一条：名称和电话
 */
public class HotlineInfo {

    private String title;
    /**
     * Kept as text, so leading zeros and separators survive.
     */
    private String phone;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

}

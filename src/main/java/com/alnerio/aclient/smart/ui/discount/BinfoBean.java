/*
 * Mutable holder for one discount entry: id, shop display name, title, info text, hot flag and
 * date.
 */
package com.alnerio.aclient.smart.ui.discount;

/**
 * A discount of a shop (BusinessInfoBean in the replies).
 */
public class BinfoBean {
    private String id;
    /**
     * displayName, hot and discountDate have setters only.
     */
    private String displayName;
    private String title;
    private String info;
    /**
     * False until setHot is called.
     */
    private boolean hot;
    private String discountDate;

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getInfo() {
	return info;
    }

    public void setInfo(String info) {
	this.info = info;
    }

    public void setHot(boolean hot) {
	this.hot = hot;
    }

    public void setDiscountDate(String discountDate) {
	this.discountDate = discountDate;
    }
}

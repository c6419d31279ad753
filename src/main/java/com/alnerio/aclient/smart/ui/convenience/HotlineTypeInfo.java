/*
 * Holds one group of the hotline directory: its category label and the hotlines under it.
 * HotlineTypeInfoJson fills it, and child clicks index into its list by childPosition.
 */
package com.alnerio.aclient.smart.ui.convenience;

import java.util.List;

/**
 **
 * 便民服务数据中将第一级实体抽取到具体类中（此类为数据中最外层）
 *
 *
 */
public class HotlineTypeInfo {

    //第一级类型
    private String category;
    private List<HotlineInfo> hotlineListDatas;

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public List<HotlineInfo> getHotlineListDatas() {
        return hotlineListDatas;
    }
    public void setHotlineListDatas(List<HotlineInfo> hotlineListDatas) {
        this.hotlineListDatas = hotlineListDatas;
    }

}

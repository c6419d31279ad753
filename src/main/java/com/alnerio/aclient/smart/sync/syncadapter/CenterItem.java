/*
 * Holds one entry of the personal-centre menu: a title, a key that callers compare to choose
 * special handling, a description line, and a status text that only some entries fill in.
 */
package com.alnerio.aclient.smart.sync.syncadapter;

public class CenterItem{
    private String mdName;
    private String mdKey;
    private String mdinfo;
    private String mdState;

    public String getMdName() {
        return mdName;
    }

    public void setMdName(String mdName) {
        this.mdName = mdName;
    }

    public String getMdKey() {
        return mdKey;
    }
    public void setMdKey(String mdKey) {
        this.mdKey = mdKey;
    }
    public String getMdinfo() {
        return mdinfo;
    }
    public void setMdinfo(String mdinfo) {
        this.mdinfo = mdinfo;
    }
    public String getMdState() {
        return mdState;
    }
    public void setMdState(String mdState) {
        this.mdState = mdState;
    }
}

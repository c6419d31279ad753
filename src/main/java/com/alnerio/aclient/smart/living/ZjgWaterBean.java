/*
 * Plain holder for one water account's details: account number, name and address plus several
 * reading and fee values, every one kept as a String with no parsing or validation. Callers fill
 * it through the setters and read it back through the getters.
 */
package com.alnerio.aclient.smart.living;

public class ZjgWaterBean {

    private String accountId;// 户号
    private String accountName;// 户名
    private String accountAddress;// 地址

    /**
     * Readings and amounts stay as text, so any arithmetic or numeric format check falls to the
     * code that reads them.
     */
    private String currentzd;// 本期度数
    private String feezdfs;
    private String feezje;

    private String pastzdfs;
    private String pastzd;

    private String feezd;

    /**
     * Every getter and setter passes the value straight through, so a null or empty string is
     * stored and returned as given.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public String getCurrentzd() {
        return currentzd;
    }

    public void setCurrentzd(String currentzd) {
        this.currentzd = currentzd;
    }

    public String getFeezdfs() {
        return feezdfs;
    }

    public void setFeezdfs(String feezdfs) {
        this.feezdfs = feezdfs;
    }

    public String getFeezje() {
        return feezje;
    }

    public void setFeezje(String feezje) {
        this.feezje = feezje;
    }

    public String getPastzdfs() {
        return pastzdfs;
    }

    public void setPastzdfs(String pastzdfs) {
        this.pastzdfs = pastzdfs;
    }

    public String getPastzd() {
        return pastzd;
    }

    public void setPastzd(String pastzd) {
        this.pastzd = pastzd;
    }

    public String getFeezd() {
        return feezd;
    }

    public void setFeezd(String feezd) {
        this.feezd = feezd;
    }

}

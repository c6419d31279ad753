package com.alnerio.aclient.smart.traffic;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two separate lists of train results, one for the outgoing trip and one for the return
 * trip. Each list starts empty.
 */
public class StationInfo {

    /**
     * One train run between two stations. The getter and setter names such as getsStation are bean
     * accessors for fields like sStation.
     */
    public static class StationItem {
        /**
         * 出发站
         */
        private String sStation;

        /**
         * 到达站
         */
        private String eStation;

        /**
         * 出发时间
         */
        private String sTime;

        /**
         * 到达时间
         */
        private String eTime;

        /**
         * 车次
         */
        private String trainId;

        /**
         * 列车类型
         */
        private String trType;

        /**
         * 列车运行时间（天）
         */
        private int day;

        /**
         * @return the sStation
         */
        public String getsStation() {
            return sStation;
        }

        /**
         * @param sStation
         *            the sStation to set
         */
        public void setsStation(String sStation) {
            this.sStation = sStation;
        }

        /**
         * @return the eStation
         */
        public String geteStation() {
            return eStation;
        }

        /**
         * @param eStation
         *            the eStation to set
         */
        public void seteStation(String eStation) {
            this.eStation = eStation;
        }

        /**
         * @return the sTime
         */
        public String getsTime() {
            return sTime;
        }

        /**
         * @param sTime
         *            the sTime to set
         */
        public void setsTime(String sTime) {
            this.sTime = sTime;
        }

        /**
         * @return the eTime
         */
        public String geteTime() {
            return eTime;
        }

        /**
         * @param eTime
         *            the eTime to set
         */
        public void seteTime(String eTime) {
            this.eTime = eTime;
        }

        /**
         * @return the trainId
         */
        public String getTrainId() {
            return trainId;
        }

        /**
         * @param trainId
         *            the trainId to set
         */
        public void setTrainId(String trainId) {
            this.trainId = trainId;
        }

        /**
         * @return the day
         */
        public int getDay() {
            // Returns 0 when the day was never set, since the field is a primitive int.
            return day;
        }

        /**
         * @param day
         *            the day to set
         */
        public void setDay(int day) {
            this.day = day;
        }

        /**
         * @return the trType
         */
        public String getTrType() {
            return trType;
        }

        /**
         * @param trType
         *            the trType to set
         */
        public void setTrType(String trType) {
            this.trType = trType;
        }
    }

    /**
     * 去程列次信息
     */
    private List<StationItem> goTrainInfo = new ArrayList<StationItem>();

    /**
     * 回程列次信息
     */
    private List<StationItem> backTrainInfo = new ArrayList<StationItem>();

    /**
     * @return the goTrainInfo
     */
    public List<StationItem> getGoTrainInfo() {
        // Returns the live list, so changes made through it show up in this object.
        return goTrainInfo;
    }

    /**
     * @param goTrainInfo
     *            the goTrainInfo to set
     */
    public void setGoTrainInfo(List<StationItem> goTrainInfo) {
        // Stores the list passed in as it is. A later addGoTrainInfo call appends to that same
        // list.
        this.goTrainInfo = goTrainInfo;
    }

    /**
     * @return the backTrainInfo
     */
    public List<StationItem> getBackTrainInfo() {
        return backTrainInfo;
    }

    /**
     * @param backTrainInfo
     *            the backTrainInfo to set
     */
    public void setBackTrainInfo(List<StationItem> backTrainInfo) {
        this.backTrainInfo = backTrainInfo;
    }

    /**
     * This method expects the go list to be non-null. The size methods below accept null, but this
     * one does not.
     */
    public void addGoTrainInfo(StationItem item) {
        goTrainInfo.add(item);
    }

    public void addBackTrainInfo(StationItem item) {
        backTrainInfo.add(item);
    }

    /**
     * Returns 0 for both a null list and an empty list.
     */
    public int goTrainInfoListSize() {
        return goTrainInfo == null ? 0 : goTrainInfo.size();
    }

    public int backTrainInfoListSize() {
        return backTrainInfo == null ? 0 : backTrainInfo.size();
    }
}

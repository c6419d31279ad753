package com.alnerio.aclient.smart.traffic;

/**
 * 查询公交换乘路线实体类
 */
public class BusRoute {

    // 开始停靠站
    private String startStop;

    // 结束停靠站
    private String endStop;

    // 路线
    private String route;

    // 站数
    private String stopcount;

    // 开始停靠站
    private String startStop1;

    // 结束停靠站
    private String endStop1;

    // 路线
    private String route1;

    // 站数
    private String stopcount1;

    /**
     * @return the startStop
     */
    public String getStartStop() {
        // The fields come in two sets of four. The set ending in 1 has the same meaning as the
        // first set and holds a second leg of the transfer route.
        return startStop;
    }

    /**
     * @param startStop
     *            the startStop to set
     */
    public void setStartStop(String startStop) {
        this.startStop = startStop;
    }

    /**
     * @return the endStop
     */
    public String getEndStop() {
        return endStop;
    }

    /**
     * @param endStop
     *            the endStop to set
     */
    public void setEndStop(String endStop) {
        this.endStop = endStop;
    }

    /**
     * @return the route
     */
    public String getRoute() {
        return route;
    }

    /**
     * @param route
     *            the route to set
     */
    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * @return the stopcount
     */
    public String getStopcount() {
        // The stop count is kept as text and never parsed here, so callers must not assume it
        // holds a number.
        return stopcount;
    }

    /**
     * @param stopcount
     *            the stopcount to set
     */
    public void setStopcount(String stopcount) {
        this.stopcount = stopcount;
    }

    /**
     * @return the startStop1
     */
    public String getStartStop1() {
        // This and the other getters ending in 1 return null while that leg has not been set.
        return startStop1;
    }

    /**
     * @param startStop1
     *            the startStop1 to set
     */
    public void setStartStop1(String startStop1) {
        this.startStop1 = startStop1;
    }

    /**
     * @return the endStop1
     */
    public String getEndStop1() {
        return endStop1;
    }

    /**
     * @param endStop1
     *            the endStop1 to set
     */
    public void setEndStop1(String endStop1) {
        this.endStop1 = endStop1;
    }

    /**
     * @return the route1
     */
    public String getRoute1() {
        return route1;
    }

    /**
     * @param route1
     *            the route1 to set
     */
    public void setRoute1(String route1) {
        this.route1 = route1;
    }

    /**
     * @return the stopcount1
     */
    public String getStopcount1() {
        return stopcount1;
    }

    /**
     * @param stopcount1
     *            the stopcount1 to set
     */
    public void setStopcount1(String stopcount1) {
        this.stopcount1 = stopcount1;
    }

}

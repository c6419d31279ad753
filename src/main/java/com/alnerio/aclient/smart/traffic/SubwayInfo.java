/*
 * A metro station record that holds up to eight entrances in separate fields exit_1 to exit_8
 * rather than in a list, as SubSItem does. It also holds a description and the nearby bus lines,
 * on top of the fields inherited from SStationItem. Each field is set and read independently
 * through its own getter and setter pair, with no checks.
 */
package com.alnerio.aclient.smart.traffic;

/*
 * 地铁信息的一条记录
 * */
public class SubwayInfo extends SStationItem{

    /*描述*/
    private String description;
    /*出入口1*/
    private String exit_1;
    /*出入口2*/
    private String exit_2;
    /*出入口3*/
    private String exit_3;
    /*出入口4*/
    private String exit_4;
    /*出入口5*/
    private String exit_5;
    /*出入口6*/
    private String exit_6;
    /*出入口7*/
    private String exit_7;
    /*出入口8*/
    private String exit_8;
    /*周边公交路线*/
    private String bus_line;
    
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Each exit_N field starts as null, so for a station with fewer than eight entrances the
     * unused getters return null.
     */
    public String getExit_1() {
        return exit_1;
    }
    public void setExit_1(String exit_1) {
        this.exit_1 = exit_1;
    }
    public String getExit_2() {
        return exit_2;
    }
    public void setExit_2(String exit_2) {
        this.exit_2 = exit_2;
    }
    public String getExit_3() {
        return exit_3;
    }
    public void setExit_3(String exit_3) {
        this.exit_3 = exit_3;
    }
    public String getExit_4() {
        return exit_4;
    }
    public void setExit_4(String exit_4) {
        this.exit_4 = exit_4;
    }
    public String getExit_5() {
        return exit_5;
    }
    public void setExit_5(String exit_5) {
        this.exit_5 = exit_5;
    }
    public String getExit_6() {
        return exit_6;
    }
    public void setExit_6(String exit_6) {
        this.exit_6 = exit_6;
    }
    public String getExit_7() {
        return exit_7;
    }
    public void setExit_7(String exit_7) {
        this.exit_7 = exit_7;
    }
    public String getExit_8() {
        return exit_8;
    }
    public void setExit_8(String exit_8) {
        this.exit_8 = exit_8;
    }
    /**
     * Nearby bus lines are kept as one string, as in SubSItem.
     */
    public String getBus_line() {
        return bus_line;
    }
    public void setBus_line(String bus_line) {
        this.bus_line = bus_line;
    } 

}

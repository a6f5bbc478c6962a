package com.example.zhangle.keightsys_s.bean;

/**
 * EventBus message: the interval picked in TimeWindow (M1 … MN).
 */
public class TimeEvent {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

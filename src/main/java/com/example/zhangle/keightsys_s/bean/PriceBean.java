/*
 * Holds one mutable bar filled through setters, which Util.getHigh and Util.getlow scan as lists,
 * widening its float high and low values to double.
 */
package com.example.zhangle.keightsys_s.bean;

/**
 * One K-line bar: open, high, low, close; intime is the quote code, type the interval (M1 … MN).
 */
public class PriceBean {

    /**
     * Prices are floats, so values with many decimal places lose precision; Util.keepFloat can
     * round them to a fixed scale.
     */
    private float open;
    private float high;
    private float low;
    private float close;
    private String time;
    private String intime;
    private String type;

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

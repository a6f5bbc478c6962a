/*
 * Mutable record of one point: float x and y values, plus an open-price string, a data string and
 * an integer index, with no validation or derived values.
 */
package com.example.zhangle.keightsys_s.bean;

public class CoordBean {
    //X值
    private float coord_x;
    //Y值
    private float coord_y;
    private String openPrice;
    private String data;
    /**
     * Starts at 0 when unset, so an unassigned index can't be told apart from a real index of 0.
     */
    private int the_index;

    public float getCoord_x() {
        return coord_x;
    }

    public void setCoord_x(float coord_x) {
        this.coord_x = coord_x;
    }

    public float getCoord_y() {
        return coord_y;
    }

    public void setCoord_y(float coord_y) {
        this.coord_y = coord_y;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getThe_index() {
        return the_index;
    }

    public void setThe_index(int the_index) {
        this.the_index = the_index;
    }
}

package com.example.zhangle.keightsys_s.bean;

import java.util.List;

/**
 * One MA line of the main chart: its colour resource id and its values.
 */
public class LineEntity {

    private int lineColor;
    private List<Float> lineData;

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public List<Float> getLineData() {
        return lineData;
    }

    public void setLineData(List<Float> lineData) {
        this.lineData = lineData;
    }
}

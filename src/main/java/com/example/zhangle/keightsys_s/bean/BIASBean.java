package com.example.zhangle.keightsys_s.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One BIAS series (BIAS6, BIAS12 or BIAS24). color is a colour resource id. kdjvalue starts as an
 * empty list, so an empty bean can be handed to the view, which reads its size.
 */
public class BIASBean {

    private int color;
    private List<Float> kdjvalue = new ArrayList<>();

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<Float> getKdjvalue() {
        return kdjvalue;
    }

    public void setKdjvalue(List<Float> kdjvalue) {
        this.kdjvalue = kdjvalue;
    }
}

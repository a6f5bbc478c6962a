package com.example.zhangle.keightsys_s.bean;

/**
 * EventBus message: the indicator picked in TypeWindow (MA, BOLL, MACD, KDJ, RSI, BIAS).
 */
public class TypeEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

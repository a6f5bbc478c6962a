package com.example.zhangle.keightsys_s.bean;

/**
 * One MACD series (DIF, DEA or MACD): a colour resource id and its values, as KDJValue holds them.
 */
public class MACDBean extends KDJValue {
}

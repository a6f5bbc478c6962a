package com.example.zhangle.keightsys_s.bean;

/**
 * One RSI series (RSI6, RSI12 or RSI24): a colour resource id and its values, as KDJValue holds them.
 */
public class RSIBean extends KDJValue {
}

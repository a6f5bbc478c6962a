package com.example.zhangle.keightsys_s.bean;

/**
 * One BOLL line (MID, UPPER or LOWER): a colour resource id and its values, as KDJValue holds them.
 */
public class BOLLBean extends KDJValue {
}

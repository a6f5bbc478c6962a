package com.example.zhangle.keightsys_s.bean;

/**
 * One BIAS series (BIAS6, BIAS12 or BIAS24): a colour resource id and its values, as KDJValue holds them.
 */
public class BIASBean extends KDJValue {
}

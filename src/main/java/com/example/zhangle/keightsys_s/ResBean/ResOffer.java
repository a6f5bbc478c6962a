/*
 * Holds a parsed product-list reply, status Code and Message plus the OfferBean list in Tresult,
 * which the getter returns as the same list object, not a copy.
 */
package com.example.zhangle.keightsys_s.ResBean;

import com.example.zhangle.keightsys_s.bean.OfferBean;

import java.util.ArrayList;

/**
 * Reply of Product/Query4906: the product list.
 */
public class ResOffer {

    private String Code;
    private String Message;
    private ArrayList<OfferBean> Tresult;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<OfferBean> getTresult() {
        return Tresult;
    }
}

/*
 * Gives one parsed shape to both the position and the entrust replies, status Code and Message on
 * top and Tresult with a page of OrderBean rows and the total row count, set only by reflective
 * JSON parsing.
 */
package com.example.zhangle.keightsys_s.ResBean;

import com.example.zhangle.keightsys_s.bean.OrderBean;

import java.util.ArrayList;

/**
 * Reply of Order/Query5711 (positions) and Order/Query5909 (entrusts): one page and the total.
 */
public class ResOrder {

    private String Code;
    private String Message;
    private Orders Tresult;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public Orders getTresult() {
        return Tresult;
    }

    /**
     * Result holds only the current page while TotalCount is the overall total, so Result.size()
     * can be smaller than it.
     */
    public static class Orders {
        private ArrayList<OrderBean> Result;
        private int TotalCount;

        public ArrayList<OrderBean> getResult() {
            return Result;
        }

        public int getTotalCount() {
            return TotalCount;
        }
    }
}

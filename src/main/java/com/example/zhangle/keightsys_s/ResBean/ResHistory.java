/*
 * Wraps a parsed history reply in two levels, status Code and Message on top and Tresult below
 * holding the page of HistoryBean rows with the total count, all set only by reflective JSON
 * parsing whose keys must match these capitalised names.
 */
package com.example.zhangle.keightsys_s.ResBean;

import com.example.zhangle.keightsys_s.bean.HistoryBean;

import java.util.ArrayList;

/**
 * Reply of Order/Query5809 (history): one page and the total.
 */
public class ResHistory {

    private String Code;
    private String Message;
    private Histories Tresult;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public Histories getTresult() {
        return Tresult;
    }

    /**
     * TotalCount is a primitive int, so a reply without it reads as 0, not null.
     */
    public static class Histories {
        private ArrayList<HistoryBean> Result;
        private int TotalCount;

        public ArrayList<HistoryBean> getResult() {
            return Result;
        }

        public int getTotalCount() {
            return TotalCount;
        }
    }
}

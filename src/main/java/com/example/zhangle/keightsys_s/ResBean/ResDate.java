/*
 * Holds a parsed news-list reply, with Code and Message for status and the NewsBean list in
 * Tresult, filled only by reflective JSON parsing since it has no setters, so an absent key leaves
 * a field null.
 */
package com.example.zhangle.keightsys_s.ResBean;

import com.example.zhangle.keightsys_s.bean.NewsBean;

import java.util.ArrayList;

/**
 * Reply of System/Query9606: the news list.
 */
public class ResDate {

    private String Code;
    private String Message;
    private ArrayList<NewsBean> Tresult;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<NewsBean> getTresult() {
        return Tresult;
    }
}

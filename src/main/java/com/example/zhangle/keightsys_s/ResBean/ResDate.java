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

    public void setCode(String code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public ArrayList<NewsBean> getTresult() {
        return Tresult;
    }

    public void setTresult(ArrayList<NewsBean> tresult) {
        Tresult = tresult;
    }
}

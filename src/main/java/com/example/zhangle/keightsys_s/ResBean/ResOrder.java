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

    public void setCode(String code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public Orders getTresult() {
        return Tresult;
    }

    public void setTresult(Orders tresult) {
        Tresult = tresult;
    }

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

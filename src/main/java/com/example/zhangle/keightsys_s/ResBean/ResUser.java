package com.example.zhangle.keightsys_s.ResBean;

import com.example.zhangle.keightsys_s.bean.UserInfo;

/**
 * Reply of User/Query1911: the account's figures and settings.
 */
public class ResUser {

    private String Code;
    private String Message;
    private UserInfo Tresult;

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

    public UserInfo getTresult() {
        return Tresult;
    }

    public void setTresult(UserInfo tresult) {
        Tresult = tresult;
    }
}

/*
 * Holds a parsed account reply, status Code and Message, with the figures and settings parsed
 * straight into a UserInfo in Tresult.
 */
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

    public String getMessage() {
        return Message;
    }

    public UserInfo getTresult() {
        return Tresult;
    }
}

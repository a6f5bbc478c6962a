/*
 * Holds a parsed register reply, and ForgetActivity parses its password-reset reply into the same
 * shape, where Code "0" means success and Message carries the server's error text.
 */
package com.example.zhangle.keightsys_s.ResBean;

/**
 * Reply of User/Query1000 (register): the new account's login id.
 */
public class ResZhuce {

    private String Code;
    private String Message;
    private Zhuce Tresult;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public Zhuce getTresult() {
        return Tresult;
    }

    public static class Zhuce {
        private String Account;

        public String getAccount() {
            return Account;
        }
    }
}

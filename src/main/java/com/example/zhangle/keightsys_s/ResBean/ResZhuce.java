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

    public void setCode(String code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public Zhuce getTresult() {
        return Tresult;
    }

    public void setTresult(Zhuce tresult) {
        Tresult = tresult;
    }

    public static class Zhuce {
        private String Account;

        public String getAccount() {
            return Account;
        }
    }
}

package com.example.zhangle.keightsys_s.ResBean;

/**
 * Reply of System/Query9608: the news body as HTML.
 */
public class ResNewsDetail {

    private String Code;
    private String Message;
    private Detail Tresult;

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

    public Detail getTresult() {
        return Tresult;
    }

    public void setTresult(Detail tresult) {
        Tresult = tresult;
    }

    public static class Detail {
        private String Content;

        public String getContent() {
            return Content;
        }
    }
}

/*
 * Holds a parsed news-detail reply whose HTML body sits one level down, reached through
 * getTresult().getContent(), with Tresult null when the reply has no such key.
 */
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

    public String getMessage() {
        return Message;
    }

    public Detail getTresult() {
        return Tresult;
    }

    public static class Detail {
        private String Content;

        public String getContent() {
            return Content;
        }
    }
}

/*
 * Holds a parsed login reply, status Code and Message plus Tresult with the logged-in account's
 * details, filled only by reflective JSON parsing since neither class has setters.
 */
package com.example.zhangle.keightsys_s.ResBean;

/**
 * Reply of User/Query1001 (login).
 */
public class ResLogin {

    private String Code;
    private String Message;
    private Login Tresult;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public Login getTresult() {
        return Tresult;
    }

    /**
     * ID is a primitive int, so a reply missing it reads as 0, while the String fields read as
     * null.
     */
    public static class Login {
        private String Version;
        private String Name;
        private String Token;
        private int ID;

        public String getVersion() {
            return Version;
        }

        public String getName() {
            return Name;
        }

        public String getToken() {
            return Token;
        }

        public int getID() {
            return ID;
        }
    }
}

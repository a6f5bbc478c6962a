/*
 * Plain holder for an account string and a password string, each stored and returned through its
 * own accessor with no checks.
 */
package com.example.zhangle.keightsys_s.bean;

public class Content {

    private String Pwd;

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    private String Account;
}

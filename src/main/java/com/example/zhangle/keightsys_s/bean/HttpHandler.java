package com.example.zhangle.keightsys_s.bean;

/**
 * Two-method listener: success receives a content string and failure receives a response string.
 */
public interface HttpHandler {

    void success(String mContent);

    void failure(String response);
}

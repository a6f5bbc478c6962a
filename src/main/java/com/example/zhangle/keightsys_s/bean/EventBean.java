package com.example.zhangle.keightsys_s.bean;

/**
 * EventBus message: the page (tab) that was switched to.
 */
public class EventBean {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

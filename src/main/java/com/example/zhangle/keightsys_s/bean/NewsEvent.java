/*
 * Mutable carrier that groups an int index with three lists: page views, WebViews and NewsBean
 * items. Setters keep the passed list itself and getters return that same list, so edits made
 * through either side are seen by every holder.
 */
package com.example.zhangle.keightsys_s.bean;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

public class NewsEvent {

    private int index;
    private ArrayList<View> pageList ;
    private  ArrayList<NewsBean> newsBeanArrayList;

    public ArrayList<View> getPageList() {
        return pageList;
    }

    public void setPageList(ArrayList<View> pageList) {
        this.pageList = pageList;
    }

    public ArrayList<WebView> getWebViews() {
        return webViews;
    }

    public void setWebViews(ArrayList<WebView> webViews) {
        this.webViews = webViews;
    }

    /**
     * Package-private, unlike the other fields, so code in this package can reach it without the
     * accessors.
     */
    ArrayList<WebView> webViews;

    public ArrayList<NewsBean> getNewsBeanArrayList() {
        return newsBeanArrayList;
    }

    public void setNewsBeanArrayList(ArrayList<NewsBean> newsBeanArrayList) {
        this.newsBeanArrayList = newsBeanArrayList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

/*
 * Keeps the session's user info, price list, offer list and a display size in static fields shared
 * by the whole process, and Clear resets all of them.
 */
package com.example.zhangle.keightsys_s.caches;

import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.bean.UserInfo;

import java.util.ArrayList;

public class Cache {

	public static UserInfo userInfo = new UserInfo();

	public static ArrayList<PriceBean> priceBeanArrayList = new ArrayList<>();

	private static int showSize = 60;

	public static ArrayList<OfferBean> offerBeanArrayList = new ArrayList<>();

	public static int getShowSize() {
		return showSize;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		Cache.userInfo = userInfo;
	}

	public static void setShowSize(int showSize) {
		Cache.showSize = showSize;
	}

	public static ArrayList<PriceBean> getPriceBeanArrayList() {
		return priceBeanArrayList;
	}

	public static void setPriceBeanArrayList(ArrayList<PriceBean> priceBeanArrayList) {
		Cache.priceBeanArrayList = priceBeanArrayList;
	}

	public static ArrayList<OfferBean> getOfferBeanArrayList() {
		return offerBeanArrayList;
	}

	public static void setOfferBeanArrayList(ArrayList<OfferBean> offerBeanArrayList) {
		Cache.offerBeanArrayList = offerBeanArrayList;
	}

	/**
	 * Sets userInfo to null instead of a new object, so getUserInfo returns null until setUserInfo
	 * runs again; the two lists are emptied in place, so references handed out earlier also see
	 * them empty, and showSize goes back to 60.
	 */
	public static void Clear() {
		userInfo = null;
		priceBeanArrayList.clear();
		showSize = 60;
		offerBeanArrayList.clear();
	}
}

/*
 * Shares one lazily created cache of price series keyed by interval plus code; the add methods
 * append to the stored list and getPoints returns the live list. Clear only drops the shared
 * reference, so the next getinstance call starts with an empty map while holders of the old
 * instance keep its data.
 */
package com.example.zhangle.keightsys_s.caches;

import com.example.zhangle.keightsys_s.bean.PriceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps PriceBean lists keyed by interval followed by code. For example, code "XAU" and interval
 * "M1" share the key "M1XAU".
 */
public class KDataCache {
	private static KDataCache instance;

	private Map<String, ArrayList<PriceBean>> kMap;

	public KDataCache() {
		kMap = new HashMap<>();
	}

	public static KDataCache getinstance() {
		if (instance == null) {
			instance = new KDataCache();
		}
		return instance;
	}

	public void addALLData(String code, String interval, ArrayList<PriceBean> beans) {
		ArrayList<PriceBean> points = kMap.get(interval + code);
		if (points == null) {
			points = new ArrayList<>();
		}
		points.addAll(beans);
		kMap.put(interval + code, points);
	}

	public void AddKdataBean(String code, String interval, PriceBean bean) {
		ArrayList<PriceBean> points = kMap.get(interval + code);
		if (points == null) {
			points = new ArrayList<>();
		}
		points.add(bean);
		kMap.put(interval + code, points);
	}

	/**
	 * For an unknown key this returns a new empty list that is not stored, so items added to it
	 * are not kept.
	 */
	public ArrayList<PriceBean> getPoints(String code, String interval) {
		ArrayList<PriceBean> points = kMap.get(interval + code);
		if (points == null) {
			points = new ArrayList<>();
		}
		return points;
	}

	public void Clear() {
		instance = null;
	}

	public void refreshData(String code, String interval) {
		ArrayList<PriceBean> points = kMap.get(interval + code);
		if (points != null) {
			points.clear();
		}
	}


}

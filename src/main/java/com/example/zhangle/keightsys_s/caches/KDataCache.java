package com.example.zhangle.keightsys_s.caches;

import com.example.zhangle.keightsys_s.bean.PriceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps PriceBean lists keyed by productid followed by str. For example, productid "12" and str
 * "M1" share the key "12M1".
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

	public void addALLData(String str, String productid, ArrayList<PriceBean> beans) {
		ArrayList<PriceBean> points = kMap.get(productid + str);
		if (points == null) {
			points = new ArrayList<>();
		}
		points.addAll(beans);
		kMap.put(productid + str, points);
	}

	public void AddKdataBean(String str, String productid, PriceBean bean) {
		ArrayList<PriceBean> points = kMap.get(productid + str);
		if (points == null) {
			points = new ArrayList<>();
		}
		points.add(bean);
		kMap.put(productid + str, points);
	}

	/**
	 * For an unknown key, a new empty list is returned but not stored. Adding to that list does
	 * not change the cache.
	 */
	public ArrayList<PriceBean> getPoints(String str, String productid) {
		ArrayList<PriceBean> points = kMap.get(productid + str);
		if (points == null) {
			points = new ArrayList<>();
		}
		return points;
	}

	/**
	 * Only drops the shared instance. The next getinstance call builds a new empty cache, while
	 * this object keeps its map.
	 */
	public void Clear() {
		instance = null;
	}

	public void refreshData(String str, String productid) {
		ArrayList<PriceBean> points = kMap.get(productid + str);
		if (points != null) {
			points.clear();
		}
	}


}

/*
 * Lazily builds one shared list of recommended-app entities from a string array that holds package
 * and title in pairs. Each entity gets "0" and an empty string as its remaining text fields and
 * its pair index as its position.
 */
package com.zenlanor.security.view;

import com.zenlanor.monetization.cyads.entity.NativeAppWallAdsEntity;
import com.zenlanor.security.SecurityApplication;
import com.dolphin.phone.clean.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地推荐应用（res/values/arrays.xml中的recommend_apps：包名、标题），只读取一次
 */
public class RecommendSrcHolder {

	private static RecommendSrcHolder sInstance;

	public final List<NativeAppWallAdsEntity> apps = new ArrayList<NativeAppWallAdsEntity>();

	private RecommendSrcHolder() {
		String[] items = SecurityApplication.getInstance().getResources().getStringArray(R.array.recommend_apps);
		// Stepping by two while i + 1 is in range drops an unpaired last item; for example, five
		// items give two entities, at positions 0 and 1.
		for (int i = 0; i + 1 < items.length; i += 2) {
			apps.add(new NativeAppWallAdsEntity(items[i], items[i + 1], "0", "", i / 2));
		}
	}

	/**
	 * synchronized makes threads that race on the first call share a single instance, so the array
	 * is read only once.
	 */
	public static synchronized RecommendSrcHolder getInstance() {
		if (sInstance == null) {
			sInstance = new RecommendSrcHolder();
		}
		return sInstance;
	}

	/**
	 * 共享同一份列表，没有释放它的调用，所以不计数
	 */
	public RecommendSrcHolder IncRef() {
		return this;
	}
}

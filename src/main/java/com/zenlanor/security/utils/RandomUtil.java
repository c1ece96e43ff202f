/*
 * Picks a random subset of recommended apps.
 */
package com.zenlanor.security.utils;

import com.zenlanor.monetization.cyads.entity.NativeAppWallAdsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomUtil {

	/**
	 * 随机选出最多count个不同的推荐应用
	 *
	 * @param includeInstalled false时不选已安装的应用
	 */
	public static List<NativeAppWallAdsEntity> selectRecommandApps(List<NativeAppWallAdsEntity> apps, int count,
			boolean includeInstalled) {
		List<NativeAppWallAdsEntity> candidates = new ArrayList<NativeAppWallAdsEntity>();
		for (NativeAppWallAdsEntity app : apps) {
			if (includeInstalled || !AppUtil.isAppInstalled(app.getPackageName())) {
				candidates.add(app);
			}
		}
		Collections.shuffle(candidates);
		// Returns a view of the shuffled list, not a copy; with 5 candidates and count 3 it holds
		// the first 3. A negative count throws.
		return candidates.subList(0, Math.min(count, candidates.size()));
	}
}

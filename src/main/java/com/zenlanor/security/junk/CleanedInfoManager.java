/*
 * Keeps a running total of bytes cleaned in preferences. addCleanedSize reads the stored total,
 * adds the new amount and writes it back, synchronized so two adds cannot lose one.
 */
package com.zenlanor.security.junk;

import com.zenlanor.security.utils.SharedPreferenceUtil;

/**
 * 累计清理的字节数，跨启动保存
 */
public class CleanedInfoManager {

	private static CleanedInfoManager sInstance;

	public static synchronized CleanedInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new CleanedInfoManager();
		}
		return sInstance;
	}

	public long getTotalCleanedSize() {
		return SharedPreferenceUtil.getTotalCleanedSize();
	}

	public synchronized void addCleanedSize(long size) {
		SharedPreferenceUtil.updateTotalCleanedSize(getTotalCleanedSize() + size);
	}
}

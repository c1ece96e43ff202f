/*
 * Formats byte counts for display in KB, MB or GB, never in bytes.
 */
package com.zenlanor.security.utils;

import java.util.Locale;

public class SizeUtil {

	private static final String[] UNITS = { "KB", "MB", "GB" };

	/**
	 * 格式化字节数为KB、MB或GB，保留decimals位小数，如"12.34MB"；大于0但太小无法显示时为"<0.01KB"
	 */
	public static String formatSize(long size, int decimals) {
		// Example: 5,242,880 bytes is 5120 KB, divided once to 5.00MB.
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		double smallest = Math.pow(10, -decimals);
		// With decimals 2, 1 byte is 0.001KB, under half of 0.01, so it prints <0.01KB.
		if (size > 0 && value < smallest / 2) {
			return "<" + String.format(Locale.US, "%." + decimals + "f", smallest) + UNITS[unit];
		}
		return String.format(Locale.US, "%." + decimals + "f", value) + UNITS[unit];
	}
}

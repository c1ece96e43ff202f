/*
 * Declares two reporting calls: one sends a string map, the other a time value.
 */
package com.zenlanor.security.controller;

import java.util.Map;

public interface ReportController {
	void reportCategroy(Map<String, String> reportMap);

	void reportScanEndLifeTime(long time);
}

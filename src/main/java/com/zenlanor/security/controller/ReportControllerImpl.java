/*
 * Sends each report as a FlurryAgent event. The map goes out as given under "scan_categroy", and
 * the time becomes a string under the key "time".
 */
package com.zenlanor.security.controller;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ReportControllerImpl implements ReportController {

	@Override
	public void reportCategroy(Map<String, String> reportMap) {
		FlurryAgent.logEvent("scan_categroy", reportMap);
	}

	@Override
	public void reportScanEndLifeTime(long time) {
		Map<String, String> reportMap = new HashMap<String, String>();
		reportMap.put("time", String.valueOf(time));
		FlurryAgent.logEvent("scan_end_life_time", reportMap);
	}
}

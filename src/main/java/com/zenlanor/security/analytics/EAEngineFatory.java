/*
 * Hands out one EAEngine per integer type, created on first request and kept for the life of the
 * process. Each engine forwards session starts, stops and events to FlurryAgent. Engines hold no
 * state, so engines for different types behave alike.
 */
package com.zenlanor.security.analytics;

import android.content.Context;
import android.util.SparseArray;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计引擎工厂：每种类型一个引擎，首次使用时创建，事件交给FlurryAgent
 */
public class EAEngineFatory {

	private static EAEngineFatory sInstance;

	private final SparseArray<EAEngine> mEngines = new SparseArray<EAEngine>();

	public static synchronized EAEngineFatory getInstance() {
		if (sInstance == null) {
			sInstance = new EAEngineFatory();
		}
		return sInstance;
	}

	/**
	 * Synchronized so two threads asking for a new type at once get the same engine.
	 */
	public synchronized EAEngine getEAEngine(int type) {
		EAEngine engine = mEngines.get(type);
		if (engine == null) {
			engine = new EAEngine();
			mEngines.put(type, engine);
		}
		return engine;
	}

	public static class EAEngine {

		public void onStart(Context context) {
			FlurryAgent.onStartSession(context);
		}

		public void onStop(Context context) {
			FlurryAgent.onEndSession(context);
		}

		public void sendEventWithMap(String event, String key, boolean value) {
			Map<String, String> params = new HashMap<String, String>();
			// The boolean is sent as the string "true" or "false".
			params.put(key, String.valueOf(value));
			FlurryAgent.logEvent(event, params);
		}

		public void sendEventAnalysics(String category, String action, String label, int value) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("category", category);
			// A null label is left out of the map instead of being sent.
			if (label != null) {
				params.put("label", label);
			}
			params.put("value", String.valueOf(value));
			// The action, not the category, becomes the event name.
			FlurryAgent.logEvent(action, params);
		}
	}
}

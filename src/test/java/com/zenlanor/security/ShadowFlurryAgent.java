/*
 * Replaces FlurryAgent.logEvent under Robolectric so that analytics calls are recorded instead of
 * sent. Each event is stored in the static list as its name followed by its parameter map's
 * string, and the call returns a null status.
 */
package com.zenlanor.security;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records the analytics events that reach FlurryAgent. */
@Implements(value = FlurryAgent.class, isInAndroidSdk = false)
public class ShadowFlurryAgent {
	public static final List<String> events = new ArrayList<String>();

	@Implementation
	protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
		events.add(event + params);
		return null;
	}
}

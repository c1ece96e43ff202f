/*
 * Detects MIUI by reading a system property through reflection, since SystemProperties is hidden
 * from the public SDK; any failure counts as not MIUI.
 */
package com.zenlanor.security.utils;

import android.text.TextUtils;

public class PhoneModelUtils {
	/**
	 * MIUI builds set the system property ro.miui.ui.version.name.
	 */
	public static boolean isMiui() {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			String name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
			return !TextUtils.isEmpty(name);
		} catch (Exception e) {
			return false;
		}
	}
}

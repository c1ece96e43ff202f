package com.zenlanor.security;

import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Robolectric answers getPackageGids for any name; a device throws for a package that is not installed. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowPackageGids extends ShadowApplicationPackageManager {
	@Implementation
	protected int[] getPackageGids(String packageName) throws PackageManager.NameNotFoundException {
		RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
		return new int[0];
	}
}

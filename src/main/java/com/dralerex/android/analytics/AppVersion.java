package com.dralerex.android.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Platform API-level checks and the app's own version name.
 */
public final class AppVersion {

	private AppVersion() {
	}

	/** API 19 or later. */
	public static boolean isAtLeastKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** API 21 or later. */
	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** Window.setStatusBarColor exists from API 21. */
	public static boolean supportsStatusBarColor() {
		return isLollipop();
	}

	/** The installed package's versionName, or null when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

/*
 * Stateless helpers that read storage locations, device identity and system state from the
 * platform and the app settings, plus a table that turns a minimum API level into a readable
 * Android release.
 */
package com.drasaza.market.util.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.tools.NetworkUtils;

import java.util.List;

/**
 * The download storage path, the external storage root, the device serial, Android version names and running services.
 */
public class StorageUtils {

	/**
	 * Indexed by API level; slot 0 is empty since there is no level 0.
	 */
	private static final String[] VERSION_NAMES = {"", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1",
			"2.1", "2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3",
			"4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12",
			"12L", "13", "14", "15"};

	/**
	 * The storage path picked in the settings (AppSettings.getSdsPath); index 0, the primary
	 * external storage, when the saved index is past the current list.
	 */
	public static String getStoragePath(Context context) {
		String[] paths = NetworkUtils.getStoragePaths(context);
		int index = AppSettings.getSdsPath(context);
		// A saved index left over from a storage list that has since shrunk falls back to 0.
		return paths[index < paths.length ? index : 0];
	}

	/**
	 * The root of the primary external storage, where data packs are unpacked (Android/obb/...).
	 */
	public static String getRootPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The device serial (Build.SERIAL), sent as the device identity.
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId() {
		return Build.SERIAL;
	}

	/**
	 * The Android release of an API level: 19 gives "Android 4.4及以上".
	 */
	public static String getSdkVersionName(int sdkVersion) {
		// Levels 0 or below, and ones past the table, fall back to a plain label, e.g. 40 gives
		// "API 40".
		if (sdkVersion > 0 && sdkVersion < VERSION_NAMES.length) {
			return "Android " + VERSION_NAMES[sdkVersion] + "及以上";
		}
		return "API " + sdkVersion;
	}

	/**
	 * True if a service of this class name is running.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The whole list is fetched; on newer Android it holds only this app's own services.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				// Matches the full class name exactly, so a short name never matches.
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}

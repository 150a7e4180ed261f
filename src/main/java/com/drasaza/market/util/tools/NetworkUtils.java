/*
 * Small stateless helpers that read device state through system services: the active connection
 * type, installed package versions, a list of user-installed apps, free and total storage bytes,
 * the storage roots, and a clipboard write. Each method takes what it needs from the Context it is
 * given and keeps nothing between calls. The connectivity checks all build on getNetworkType,
 * which returns -1 for no connection.
 */
package com.drasaza.market.util.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.util.app.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Network state, storage space and paths, installed packages and the clipboard.
 */
public class NetworkUtils {

	/**
	 * The ConnectivityManager type of the active connection (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or
	 * -1 with no connection.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network. A network that is still
		// connecting also gives -1 below.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	public static boolean isNetworkConnected(Context context) {
		// Any connected type counts here, whether mobile or Wi-Fi.
		return getNetworkType(context) != -1;
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the current primary clip. The label "text" only describes the clip; the copied
		// content is the text argument.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * The installed version code of a package, or -1 when it is not installed.
	 */
	public static int getInstalledVersionCode(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package data. A package that is not installed throws
			// NameNotFoundException, which is caught below along with any other failure.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The installed version name of a package, or "" when it is not installed.
	 */
	public static String getInstalledVersionName(Context context, String packageName) {
		try {
			// An installed package may have a null versionName, so callers can get null as well as
			// the empty string.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The apps the user installed (system apps left out): label, icon, package, version code, the
	 * version name as oldVersion and the APK size in bytes.
	 */
	public static List<AppEntity> getAppList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppEntity> apps = new ArrayList<AppEntity>();
		// With flags 0 each PackageInfo still normally carries applicationInfo; the null check
		// below guards entries that lack it.
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			ApplicationInfo appInfo = info.applicationInfo;
			// FLAG_SYSTEM leaves out preinstalled apps. A system app that has been updated keeps
			// this flag, so it is left out too.
			if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppEntity app = new AppEntity();
			app.setTitle(String.valueOf(appInfo.loadLabel(pm)));
			app.setIconDrawable(appInfo.loadIcon(pm));
			app.setPackageName(info.packageName);
			app.setVersionCode(info.versionCode);
			// The installed version name is stored as oldVersion, next to the numeric versionCode.
			app.setOldVersion(info.versionName);
			if (appInfo.sourceDir != null) {
				// Only the base APK at sourceDir is measured; split APKs are not counted.
				// File.length() gives 0 for a path that cannot be read.
				app.setSize(new File(appInfo.sourceDir).length());
			}
			apps.add(app);
		}
		return apps;
	}

	/**
	 * "sys_miui" on Xiaomi's MIUI, "" elsewhere.
	 */
	public static String getRomType() {
		// The manufacturer is compared without regard to case. Any other device gets the empty
		// string.
		if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return "sys_miui";
		}
		return "";
	}

	/**
	 * Free bytes on the primary external storage, where data packs are unpacked.
	 */
	public static long getFreeSpace(Context context) {
		// Measures the filesystem that holds StorageUtils.getRootPath. getAvailableBytes counts
		// only the blocks that apps may use.
		return new StatFs(StorageUtils.getRootPath(context)).getAvailableBytes();
	}

	/**
	 * Free bytes in the internal data partition.
	 */
	public static long getInternalSpace(Context context) {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/**
	 * Total bytes of the primary external storage.
	 */
	public static long getTotalStorage() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	/**
	 * The primary external storage first, then (from Android 11, where volumes expose their
	 * directory) every other mounted storage volume.
	 */
	public static String[] getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getPath());
		// Before Android 11 (API 30), StorageVolume has no getDirectory, so only the primary path
		// is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return paths.toArray(new String[paths.size()]);
		}
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : sm.getStorageVolumes()) {
			File dir = volume.getDirectory();
			// Skips volumes that have no directory or are not mounted, and any path already in the
			// list. Each root therefore appears once, with the primary one first.
			if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !paths.contains(dir.getPath())) {
				paths.add(dir.getPath());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}

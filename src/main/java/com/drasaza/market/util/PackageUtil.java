/*
 * Starts the system uninstall flow for one package; the caller gets no result back.
 */
package com.drasaza.market.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Package operations handed to the system.
 */
public class PackageUtil {

	/**
	 * Opens the system uninstall screen for the package.
	 */
	public static void uninstall(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		// Lets the screen start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

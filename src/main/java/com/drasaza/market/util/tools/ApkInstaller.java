package com.drasaza.market.util.tools;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Installs APK files, through the system installer or silently through a root shell.
 */
public class ApkInstaller {

	/**
	 * Failure names printed by "pm install", by their result code: FAILURES[i] is code -(i + 1),
	 * PARSE_FAILURES[i] is code -(i + 100).
	 */
	private static final String[] FAILURES = {"INSTALL_FAILED_ALREADY_EXISTS",
			"INSTALL_FAILED_INVALID_APK", "INSTALL_FAILED_INVALID_URI",
			"INSTALL_FAILED_INSUFFICIENT_STORAGE", "INSTALL_FAILED_DUPLICATE_PACKAGE",
			"INSTALL_FAILED_NO_SHARED_USER", "INSTALL_FAILED_UPDATE_INCOMPATIBLE",
			"INSTALL_FAILED_SHARED_USER_INCOMPATIBLE", "INSTALL_FAILED_MISSING_SHARED_LIBRARY",
			"INSTALL_FAILED_REPLACE_COULDNT_DELETE", "INSTALL_FAILED_DEXOPT",
			"INSTALL_FAILED_OLDER_SDK", "INSTALL_FAILED_CONFLICTING_PROVIDER",
			"INSTALL_FAILED_NEWER_SDK", "INSTALL_FAILED_TEST_ONLY",
			"INSTALL_FAILED_CPU_ABI_INCOMPATIBLE", "INSTALL_FAILED_MISSING_FEATURE",
			"INSTALL_FAILED_CONTAINER_ERROR", "INSTALL_FAILED_INVALID_INSTALL_LOCATION",
			"INSTALL_FAILED_MEDIA_UNAVAILABLE", "INSTALL_FAILED_VERIFICATION_TIMEOUT",
			"INSTALL_FAILED_VERIFICATION_FAILURE", "INSTALL_FAILED_PACKAGE_CHANGED",
			"INSTALL_FAILED_UID_CHANGED"};

	private static final String[] PARSE_FAILURES = {"INSTALL_PARSE_FAILED_NOT_APK",
			"INSTALL_PARSE_FAILED_BAD_MANIFEST", "INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION",
			"INSTALL_PARSE_FAILED_NO_CERTIFICATES", "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES",
			"INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING", "INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME",
			"INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID", "INSTALL_PARSE_FAILED_MANIFEST_MALFORMED",
			"INSTALL_PARSE_FAILED_MANIFEST_EMPTY"};

	/**
	 * Hands the APK to the system installer.
	 */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(context, "com.drasaza.market.fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * Runs "pm install -r" as root. Returns 1 on success, the negative install result code named in
	 * the "Failure [...]" line, or -110 (internal error) when the shell fails or prints an unknown
	 * failure.
	 */
	public static int installSilently(Context context, String apkPath) {
		StringBuilder output = new StringBuilder();
		try {
			java.lang.Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r \"" + apkPath + "\""});
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line;
			while ((line = out.readLine()) != null) {
				output.append(line).append('\n');
			}
			while ((line = err.readLine()) != null) {
				output.append(line).append('\n');
			}
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -110;
		}
		String result = output.toString();
		if (result.contains("Success")) {
			return 1;
		}
		for (int i = 0; i < FAILURES.length; i++) {
			if (result.contains(FAILURES[i] + "]") || result.contains(FAILURES[i] + ":")) {
				return -(i + 1);
			}
		}
		for (int i = 0; i < PARSE_FAILURES.length; i++) {
			if (result.contains(PARSE_FAILURES[i])) {
				return -(i + 100);
			}
		}
		return -110;
	}
}

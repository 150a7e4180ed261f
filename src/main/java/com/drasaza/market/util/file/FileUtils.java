/*
 * Static file helpers on java.io.File: creating a file together with its parent folders, recursive
 * deletion, and existence and length checks that treat a missing file as length 0. They also list
 * files filtered by extension and turn a byte count into readable size text.
 */
package com.drasaza.market.util.file;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

public class FileUtils {

	/**
	 * Returns an existing file unchanged; otherwise creates any missing parent folders and an
	 * empty file, returning null if creation throws IOException.
	 */
	public static File createFile(String srcFilePath) {
		File file = new File(srcFilePath);
		if (!file.exists()) {
			try {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * 删除文件或目录
	 * 
	 * @param file 无需判断文件是否存在，除非路径为空或者路径长度<=0
	 */
	public static void deleteFile(String file) {
		if (file != null && file.length() > 0) {
			deleteRecursively(new File(file));
		}
	}

	/**
	 * Deletes depth first, because a directory can only be removed once its children are gone; a
	 * path that is neither a file nor a directory is left alone.
	 */
	public static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			// listFiles gives null when the directory cannot be read, and it is then deleted
			// directly, which only succeeds if it is empty.
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
				file.delete();
			}
		}
	}

	public static boolean exists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static boolean isMissingOrEmpty(String path) {
		File file = new File(path);
		return !file.exists() || file.length() <= 0;
	}

	public static long fileLength(String path) {
		File file = new File(path);
		return !file.exists() ? 0 : file.length();
	}

	public static long fileLength(File file) {
		return !file.exists() ? 0 : file.length();
	}

	/**
	 * The files under dir whose names end in "." plus one of the extensions (any case), looking
	 * into subdirectories when recursive is set.
	 */
	public static Collection<File> listFiles(File dir, String[] extensions, boolean recursive) {
		Collection<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		// A non-directory or unreadable dir yields an empty collection rather than null.
		if (files == null) {
			return result;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					result.addAll(listFiles(file, extensions, true));
				}
			} else {
				String name = file.getName().toLowerCase();
				for (String extension : extensions) {
					if (name.endsWith("." + extension.toLowerCase())) {
						result.add(file);
						break;
					}
				}
			}
		}
		return result;
	}

	public static String formatSize(long fileSize) {
		// The division is on longs, so bytes are floored to whole KB first. 1,536,000 bytes gives
		// 1500 KB, which is at least 1024, so the result is 1500/1024 formatted as "1.46MB";
		// 512,000 bytes gives "500.0KB".
		float tmp = fileSize / 1024;
		String str;
		if (tmp < 1024) {
			str = tmp + "KB";
		} else if (tmp < (1024 * 100)) {
			str = new DecimalFormat("#.00").format(tmp / 1024f) + "MB";
		} else if (tmp < 999 * 1024) {
			str = new DecimalFormat("#.0").format(tmp / 1024f) + "MB";
		} else {
			str = new DecimalFormat("#.00").format(tmp / (1024f * 1024)) + "GB";
		}
		return str;
	}
}

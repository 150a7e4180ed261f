/*
 * Unpacks a zip or gpk archive into a target folder and reports cumulative byte progress.
 * readZipInfo scans the archive first to sum the entry sizes and choose an export folder from its
 * first nested file. extract then writes each entry, sending .apk entries to a fixed apps folder
 * whose final path getApkPath returns afterwards. setCancelled stops the work; the entry loop and
 * both copy loops check the flag.
 */
package com.drasaza.market.util.file;

import android.os.Environment;

import com.drasaza.market.data.entity.ZipModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * ZIP文件解压缩
 * 
 */
public class ZipExtractor {
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String externalDir = Environment.getExternalStorageDirectory().toString();

	private String apkPath;

	private String errorMessage = "";

	/**
	 * Returns true once the entry loop finishes, including after a cancel; any exception stores
	 * its message in errorMessage and returns false.
	 */
	public boolean extract(String zipPath, String descDir, long unzipSize, ProgressListener listener) {
		File zipFile = new File(zipPath);
		try {
			// Entry names are decoded as GBK here, whereas readZipInfo opens the archive with the
			// library's default encoding.
			ZipFile zip = new ZipFile(zipFile, "GBK");
			// unzipSize acts only as a guard: zero means nothing to extract, so false is returned
			// without writing anything.
			if (unzipSize == 0) {
				zip.close();
				return false;
			}
			long progress = 0;
			for (@SuppressWarnings("unchecked")
				 Enumeration<ZipEntry> entries = zip.getEntries(); entries.hasMoreElements() && !isCancelled();) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				String outPutFilePath = (descDir + "/" + entryName).replace("\\", "/");
				// Entries whose canonical path leaves descDir are skipped. With descDir
				// "/sdcard/x", the entry "../y" resolves to "/sdcard/y", which lacks the
				// "/sdcard/x/" prefix.
				if (!isWithinDir(descDir, outPutFilePath)) {
					continue;
				}
				boolean isApk = false;
				if (entry.isDirectory()) {
					File folder = new File(outPutFilePath);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					continue;
				} else {
					File outFile;
					if (entryName.toLowerCase().endsWith(".apk")) {
						isApk = true;
						String apkPath = externalDir + "/Android/data/com.drasaza.market//apps/";
						File apkFolder = new File(apkPath);
						if (!apkFolder.exists()) {
							apkFolder.mkdirs();
						}
						// The file name depends only on the entry name and size, so the same apk
						// always maps to the same file, and a complete earlier copy is reused by
						// the length check below.
						this.apkPath = apkPath + (entryName + entry.getSize()).hashCode() + ".apk";
						outFile = new File(this.apkPath);
					} else {
						outFile = new File(outPutFilePath);
					}
					// An output file already at the entry's size counts as done: its size is added
					// to progress and it is not rewritten, so an interrupted run resumes where it
					// stopped.
					if (FileUtils.fileLength(outFile) == entry.getSize()) {
						progress += entry.getSize();
						listener.onProgress(progress);
						continue;
					}
				}
				// Top-level entries outside any folder are written only when they are apks; other
				// root files are just added to progress.
				if (!entryName.contains("/") && !entryName.contains("\\")) {
					if (!isApk) {
						progress += entry.getSize();
						listener.onProgress(progress);
						continue;
					}
					OutputStream os = new BufferedOutputStream(new FileOutputStream(apkPath));
					InputStream is = new BufferedInputStream(zip.getInputStream(entry));
					byte[] buf = new byte[1024];
					int readLen = 0;
					int count = 0;
					readLen = is.read(buf);
					while (readLen != -1) {
						os.write(buf, 0, readLen);
						readLen = is.read(buf);
						progress += readLen;
						// Progress is reported about every 200 reads of up to 1 KB each, and once
						// more after the entry finishes.
						if (++count > 200) {
							count = 0;
							listener.onProgress(progress);
						}
						if (isCancelled()) {
							break;
						}
					}
					listener.onProgress(progress);
					os.close();
					is.close();
				} else {
					// The entry's parent folders are created before its output stream is opened.
					String filePath = outPutFilePath.substring(0, outPutFilePath.lastIndexOf("/"));
					File fileDir = new File(filePath);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					OutputStream os = new BufferedOutputStream(new FileOutputStream(isApk ? apkPath : outPutFilePath));
					InputStream is = new BufferedInputStream(zip.getInputStream(entry));
					byte[] buf = new byte[1024];
					int readLen = 0;
					int count = 0;
					readLen = is.read(buf);
					while (readLen != -1) {
						os.write(buf, 0, readLen);
						readLen = is.read(buf);
						progress += readLen;
						if (++count > 200) {
							count = 0;
							listener.onProgress(progress);
						}
						if (isCancelled()) {
							break;
						}
					}
					listener.onProgress(progress);
					os.close();
					is.close();
				}
			}
			zip.close();
			return true;
		} catch (Exception e) {
			errorMessage = e.getMessage();
			return false;
		}
	}

	private static boolean isWithinDir(String baseDir, String path) throws IOException {
		// Canonical paths resolve ".." and symlinks. The separator added to the prefix stops
		// "/a/bc" from matching the base "/a/b".
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Returns null when the archive cannot be read. Every entry's size is added to the total,
	 * including directories and entries skipped below.
	 */
	public static ZipModel readZipInfo(String zipFilePath) {
		File zipFile = new File(zipFilePath);
		ZipModel model = new ZipModel();
		long unZipSize = 0L;
		String externalDir = Environment.getExternalStorageDirectory().toString();
		String exportPath = "";
		boolean isGpk = zipFilePath.toLowerCase().endsWith(".gpk");
		try {
			ZipFile zip = new ZipFile(zipFilePath);
			for (@SuppressWarnings("unchecked")
				 Enumeration<ZipEntry> entries = zip.getEntries(); entries.hasMoreElements(); ) {
				ZipEntry entry = entries.nextElement();
				unZipSize += entry.getSize();
				String entryName = entry.getName();
				// Only the first file entry inside a folder decides exportPath; root-level files
				// never set it, so it stays empty when there are no nested files.
				if (!entry.isDirectory() && exportPath == "") {
					if (entryName.toLowerCase().contains("/") || entryName.toLowerCase().contains("\\")) {
						// In gpk archives, paths containing "/android/" are passed over. The first
						// other nested file picks Android/data if its path contains "/files/",
						// otherwise Android/obb. Non-gpk archives export to the external storage
						// root.
						if (isGpk && exportPath == "") {
							if (entryName.toLowerCase().contains("/android/")
									|| entryName.toLowerCase().contains("\\android\\")) {
								continue;
							}
							if (entryName.toLowerCase().contains("/files/")
									|| entryName.toLowerCase().contains("\\files\\")) {
								exportPath = externalDir + "/Android/data";
							} else {
								exportPath = externalDir + "/Android/obb";
							}
						} else {
							exportPath = externalDir;
						}
					}
				}
			}
			zip.close();
			model.setUnSize(unZipSize);
			model.setExportPath(exportPath);
		} catch (Exception e) {
			model = null;
		}
		return model;
	}
}

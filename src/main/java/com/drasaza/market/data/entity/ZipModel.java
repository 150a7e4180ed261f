/*
 * Holds the details of one local compressed file: its import path, the path it is extracted to, an
 * icon drawable and its uncompressed size. It does no parsing; callers fill every field through
 * the setters, and until then the paths and icon stay null and the size stays 0.
 */
package com.drasaza.market.data.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ZipModel implements Serializable {

	/**
	 * 本地
	 */
	private String ImportFilePath;
	/**
	 * 解压
	 */
	private String ExportPath;
	/**
	 * 软件图标
	 */
	private Drawable icon;
	/**
	 * 本地压缩文件的unCompressedSize
	 */
	private long unSize;

	public long getUnSize()
	{
		return unSize;
	}

	public void setUnSize(long unSize)
	{
		this.unSize = unSize;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getImportFilePath() {
		return ImportFilePath;
	}

	public void setImportFilePath(String importFilePath) {
		ImportFilePath = importFilePath;
	}

	public String getExportPath() {
		return ExportPath;
	}

	public void setExportPath(String exportPath) {
		ExportPath = exportPath;
	}

}

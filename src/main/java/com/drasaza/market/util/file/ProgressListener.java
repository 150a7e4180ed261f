/*
 * Receives a running total of bytes; ZipExtractor reports cumulative extraction progress through
 * it.
 */
package com.drasaza.market.util.file;

public interface ProgressListener {
	public abstract void onProgress(long progress);
}

package com.drasaza.market.net;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files over HttpURLConnection, one thread per URL. The URL is the tag used by cancel
 * and remove. A reply of 206 (the server honoured a Range header) is written into the file from the
 * offset the callback resumes from; a 200 rewrites it from the start. A new download of a url still
 * being fetched waits for the old one to stop, so a file has one writer at a time. A transfer that
 * fails, unless cancelled, is reported to its callback's onFailure.
 */
public class HttpManager {

	private static HttpManager instance;

	private final Map<String, DownloadThread> downloads = new HashMap<String, DownloadThread>();

	/** The newest thread of each url, running or cancelled. */
	private final Map<String, DownloadThread> latest = new HashMap<String, DownloadThread>();

	private HttpManager() {
	}

	public static synchronized HttpManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * Starts fetching url into savePath. Each non-null param is sent as a request header. A running
	 * download of the same url is cancelled first.
	 */
	public void download(String url, String savePath, FormParam[] params, UiProgressCallback callback) {
		DownloadThread thread = new DownloadThread(url, savePath, params, callback);
		synchronized (downloads) {
			DownloadThread old = downloads.put(url, thread);
			if (old != null) {
				old.cancelled = true;
			}
			thread.previous = latest.put(url, thread);
		}
		thread.start();
	}

	/**
	 * Stops the download of this tag after its current read; the partial file stays for a later
	 * resume.
	 */
	public void cancel(String tag) {
		synchronized (downloads) {
			DownloadThread thread = downloads.remove(tag);
			if (thread != null) {
				thread.cancelled = true;
			}
		}
	}

	/**
	 * True while a download of this tag is under way.
	 */
	public boolean isDownloading(String tag) {
		synchronized (downloads) {
			return downloads.containsKey(tag);
		}
	}

	/**
	 * Forgets a finished download.
	 */
	public void remove(String tag) {
		synchronized (downloads) {
			downloads.remove(tag);
		}
	}

	private class DownloadThread extends Thread {

		private final String url;
		private final String savePath;
		private final FormParam[] params;
		private final UiProgressCallback callback;
		private volatile boolean cancelled = false;
		private DownloadThread previous;

		DownloadThread(String url, String savePath, FormParam[] params, UiProgressCallback callback) {
			this.url = url;
			this.savePath = savePath;
			this.params = params;
			this.callback = callback;
		}

		@Override
		public void run() {
			HttpURLConnection client = null;
			InputStream input = null;
			RandomAccessFile output = null;
			try {
				if (previous != null) {
					previous.join();
					previous = null;
				}
				if (cancelled) {
					return;
				}
				client = (HttpURLConnection) new URL(url).openConnection();
				client.setConnectTimeout(30000);
				client.setReadTimeout(30000);
				if (params != null) {
					for (FormParam param : params) {
						if (param != null) {
							client.setRequestProperty(param.getName(), param.getValue());
						}
					}
				}
				int code = client.getResponseCode();
				boolean append;
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					append = true;
				} else if (code == HttpURLConnection.HTTP_OK) {
					append = false;
					callback.restart();
				} else {
					throw new IOException("HTTP " + code + " for " + url);
				}
				long length = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? client.getContentLengthLong() : client.getContentLength();
				input = client.getInputStream();
				if (cancelled) {
					return;
				}
				output = new RandomAccessFile(savePath, "rw");
				output.setLength(append ? callback.start() : 0);
				output.seek(append ? callback.start() : 0);
				byte[] buffer = new byte[8192];
				long received = 0;
				long lastReport = SystemClock.elapsedRealtime();
				int read;
				while (!cancelled && (read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
					received += read;
					long now = SystemClock.elapsedRealtime();
					// Progress goes out at most twice a second while the transfer runs; the
					// completing report is left to the one after the loop.
					if (now - lastReport >= 500 && received != length) {
						lastReport = now;
						callback.onProgress(received, length);
					}
				}
				if (!cancelled) {
					// The last report covers the whole transfer; without a Content-Length the
					// bytes received are the length.
					callback.onProgress(received, length >= 0 ? length : received);
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
				synchronized (downloads) {
					if (downloads.get(url) == this) {
						downloads.remove(url);
					}
					if (!cancelled) {
						callback.onFailure();
					}
				}
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (client != null) {
					client.disconnect();
				}
			}
		}
	}
}

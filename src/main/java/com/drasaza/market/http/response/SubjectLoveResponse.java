/*
 * HTTP response that keeps its album id for callers and, when bound to a context, stores that
 * album as a typed item of type 5.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

public class SubjectLoveResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mAlbumId;

	public SubjectLoveResponse(long albumId) {
		mAlbumId = albumId;
	}

	public long getAlbumId() {
		return mAlbumId;
	}

	@Override
	public void bindContext(Context context) {
		// The insert runs only after an error-free, uninterrupted task whose server code is zero;
		// otherwise nothing is written.
		if (getTaskError() == AsyncTask.TaskError.NONE && !Thread.interrupted()
				&& getBaseEntity().getCode() == 0) {
			TypeDao.insertTypedItem(context, mAlbumId, 5);
		}
	}
}

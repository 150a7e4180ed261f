/*
 * HTTP response for an album that, when bound to a context, writes that album into the typed-item
 * table under type 4.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

public class SubjectHotResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mAlbumId;

	public SubjectHotResponse(long albumId) {
		mAlbumId = albumId;
	}

	@Override
	public void bindContext(Context context) {
		// Thread.interrupted also clears the interrupt flag; a failed task, an interrupted thread
		// or a non-zero server code skips the insert.
		if (getTaskError() == AsyncTask.TaskError.NONE && !Thread.interrupted()
				&& getBaseEntity().getCode() == 0) {
			TypeDao.insertTypedItem(context, mAlbumId, 4);
		}
	}
}

/*
 * HTTP response that carries the album id it was created for and returns it from getAlbumId.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class SubjectDetailResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mAlbumId;

	public SubjectDetailResponse(long albumId) {
		mAlbumId = albumId;
	}

	public long getAlbumId() {
		return mAlbumId;
	}

}

/*
 * Response carrying a comment id fixed by its only constructor and read back through getCommentId.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class LoveResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mCommentId;

	public LoveResponse(long commentId) {
		mCommentId = commentId;
	}

	public long getCommentId() {
		return mCommentId;
	}
}

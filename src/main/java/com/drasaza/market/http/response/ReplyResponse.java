/*
 * Response holding a comment id fixed by its only constructor and read through getCommentId, plus
 * comment content set later through setCommentContent and null until then.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class ReplyResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mCommentId;
	private String mCommentContent;

	public long getCommentId() {
		return mCommentId;
	}

	public ReplyResponse(long commentId) {
		mCommentId = commentId;
	}

	public String getCommentContent() {
		return mCommentContent;
	}

	public void setCommentContent(String commentContent) {
		this.mCommentContent = commentContent;
	}
}

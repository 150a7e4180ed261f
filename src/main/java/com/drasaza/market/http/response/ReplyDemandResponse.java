/*
 * Response holding a comment id from its only constructor and comment content set later through
 * setCommentContent; the content stays null until then.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class ReplyDemandResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mCommentId;
	private String mCommentContent;

	public ReplyDemandResponse(long commentId) {
		mCommentId = commentId;
	}

	public String getCommentContent() {
		return mCommentContent;
	}

	public void setCommentContent(String commentContent) {
		this.mCommentContent = commentContent;
	}
}

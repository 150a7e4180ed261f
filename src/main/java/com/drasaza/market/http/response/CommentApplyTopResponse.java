/*
 * Carries a comment id and a position index alongside the response; both are caller-set values
 * through their setters and read back unchanged, defaulting to 0.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class CommentApplyTopResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long CommentId;
	private int positionId;

	public CommentApplyTopResponse() {
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionId(int position) {
		this.positionId = position;
	}

	public long getCommentId() {
		return CommentId;
	}

	public void setCommentId(long commentId) {
		CommentId = commentId;
	}

}

/*
 * Carries an edited comment's id, content, star value and list position, each stored through a
 * setter and read back unchanged. The numeric values start at 0 and the content at null, so
 * readers see those for anything never set.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class EditCommentResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long CommentId;
	private String Content;
	private int star;
	private int positionId;

	public EditCommentResponse() {
	}

	public long getCommentId() {
		return CommentId;
	}

	public void setCommentId(long commentId) {
		CommentId = commentId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionId(int position) {
		this.positionId = position;
	}

}

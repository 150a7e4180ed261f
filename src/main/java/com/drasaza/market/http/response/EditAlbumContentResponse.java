/*
 * Response holding album content text that the caller sets through setContent and reads back
 * unchanged; it is null until set.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class EditAlbumContentResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String content;

	public EditAlbumContentResponse() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Response holding a title text that the caller sets through setTextName and reads back unchanged;
 * it is null until set.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class EditAlbumTitleResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String textName;

	public EditAlbumTitleResponse() {
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

}

/*
 * Response holding a title string fixed by its only constructor and read through getTitle; it has
 * no no-argument form.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class AppIdResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String mTitle;

	public String getTitle() {
		return mTitle;
	}

	public AppIdResponse(String mTitle) {
		this.mTitle = mTitle;
	}
}
